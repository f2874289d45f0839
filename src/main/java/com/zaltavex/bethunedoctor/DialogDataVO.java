package com.zaltavex.bethunedoctor;

import java.io.Serializable;

/**
 * Gson-filled payload of the chat and speech-screen calls: the requester's IM account and token, the
 * account to chat with, and the speech-screen type.
 */
public class DialogDataVO implements Serializable{
    private static final long serialVersionUID = -6385410983741160329L;
    private String accountREQ;
    private String tokenREQ;
    private String accountRCV;
    private String type;

    public String getAccountREQ() {
        return accountREQ;
    }

    public String getTokenREQ() {
        return tokenREQ;
    }

    public String getAccountRCV() {
        return accountRCV;
    }

    public String getType() {
        return type;
    }
}
