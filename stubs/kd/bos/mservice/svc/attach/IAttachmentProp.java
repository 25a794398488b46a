// Stand-in for the Cosmic platform's IAttachmentProp: marks an attachment property.
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
