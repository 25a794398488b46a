// Stand-in for the Cosmic platform's IPictureProp: marks a picture property.
package kd.bos.mservice.svc.picture;

public interface IPictureProp {
}
