/*
 * States a bargain passes through, from coming and ongoing to ended or outdated, each holding a
 * value equal to its name.
 */
package com.dorvonia.protocol.message;

public enum BargainStatus {
    coming("coming"),       //即将开始
    ongoing("ongoing"),     //进行中
    ended("ended"),         //正常结束
    outdated("outdated");   //已经过期

    public String value;

    BargainStatus(String value) {
        this.value = value;
    }
}
