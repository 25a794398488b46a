// Stand-in for the Cosmic platform's AppManageTypeEnum: how much of an app a role may manage.
package kd.bos.permission.nocode.model;

public enum AppManageTypeEnum {
    ALL
}
