package com.zaltavex.bethunedoctor;

import java.io.Serializable;

/**
 * Gson-filled payload of the certificate calls: activation code, user id (msspID), and the name and
 * ID-card number to find a user back by.
 */
public class CaDataVO implements Serializable{
    private static final long serialVersionUID = 5263190741833125093L;
    private String activeCode;
    private String msspID;
    private String name;
    private String cardNumber;

    public String getActiveCode() {
        return activeCode;
    }

    public String getMsspID() {
        return msspID;
    }

    public String getName() {
        return name;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
