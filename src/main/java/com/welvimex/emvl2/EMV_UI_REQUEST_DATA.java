/*
 * Carries the fields of one user-interface request, passed with a message identifier to
 * cb_user_request_interface_send.
 */
package com.welvimex.emvl2;

public class EMV_UI_REQUEST_DATA {
    public byte m_message_identifier;
    public byte m_status;
    public int m_hold_time;
    public byte[] m_language_preference;
    public byte m_value_qualifier;
    public byte[] m_amount;
    public byte[] m_currency_code;
}
