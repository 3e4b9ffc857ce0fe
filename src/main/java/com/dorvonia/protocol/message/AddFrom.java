/*
 * Sources a contact can be added from, each holding a lowercase string value equal to its
 * constant's name.
 */
package com.dorvonia.protocol.message;

public enum AddFrom {
    card("card"),                   // 朋友的名片
    qcode("qcode"),                 // 二维码
    groupchat("groupchat"),         // 来自于小组群聊
    mobile("mobile"),               // 来自于手机通讯录
    contacts("contacts"),           // 来自于商务通讯录
    nearby("nearby"),               // 来自于附近的人
    webview("webview");             // 来自于webview(网页嵌入)

    public String value;

    AddFrom(String value) {
        this.value = value;
    }
}
