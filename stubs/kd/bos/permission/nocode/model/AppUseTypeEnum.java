// Stand-in for the Cosmic platform's AppUseTypeEnum: how much of an app a role may use.
package kd.bos.permission.nocode.model;

public enum AppUseTypeEnum {
    ALL
}
