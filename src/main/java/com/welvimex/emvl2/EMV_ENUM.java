/*
 * Names the numeric codes shared by the EMV level-2 layer: tag formats, data-source flags,
 * languages, parameter kinds, kernel identifiers, data-capture mode, break types, transaction
 * types, public-key algorithms, user-interface message, status and qualifier codes, reader
 * selection and online results. Some groups are static final constants read through the class
 * name. Others are plain instance fields, so reading them needs an EMV_ENUM object, and the holder
 * can reassign them at run time. The class holds values only and computes nothing.
 */
package com.welvimex.emvl2;

public class EMV_ENUM {
    //Tag format
    public byte EMV_FORMAT_A = 0x00;
    /**
     * Format codes run 0x00 to 0x05 with one code per format, so they are plain identifiers, not
     * bit flags.
     */
    public byte EMV_FORMAT_AN = 0x01;
    public byte EMV_FORMAT_ANS = 0x02;
    public byte EMV_FORMAT_B = 0x03;
    public byte EMV_FORMAT_CN = 0x04;
    public byte EMV_FORMAT_N = 0x05;

    //source of data
    public byte EMV_DATA_SOURCE_ICC = 0x01;
    /**
     * Each single source uses its own bit (0x01, 0x02, 0x04, 0x08), so sources can be combined
     * with OR and tested with AND.
     */
    public byte EMV_DATA_SOURCE_TERMINAL = 0x02;
    public byte EMV_DATA_SOURCE_ISSUER = 0x04;
    /**
     * Equals ISSUER | TERMINAL, 0x04 | 0x02 = 0x06; for example 0x06 & 0x04 is non-zero, so a test
     * for the issuer bit also matches this value.
     */
    public byte EMV_DATA_SOURCE_ISSUER_TERMINAL = 0x06;
    public byte EMV_DATA_SOURCE_KERNEL = 0x08;
    /**
     * Sets all four source bits, 0x01 | 0x02 | 0x04 | 0x08 = 0x0F, so ANDing any single source
     * with it gives a non-zero result.
     */
    public byte EMV_DATA_SOURCE_ALL = 0x0F;

    /* language */
    public static final int LANG_ENGLISH = 0;
    public static final int LANG_CHINESE = 1;

    /* param type */
    public static final int EMV_PARAM_KERNEL_PARAM = 0;
    public static final int EMV_PARAM_AID = 1;
    public static final int EMV_PARAM_CAPK = 2;
    public static final int EMV_PARAM_EXCEPTION_FILE = 3;
    public static final int EMV_PARAM_CRL = 4;
    public static final int EMV_PARAM_TRANS_LOG = 5;
    public static final int EMV_PARAM_TERMINAL = 6;
    public static final int EMV_PARAM_SYSTEM = 7;
    public static final int EMV_PARAM_DRL_VISA = 8;
    public static final int EMV_PARAM_DRL_AMEX = 9;
    public static final int EMV_PARAM_MUTE_RECORD_QPBOC = 10;

    /* Kernel identification */
    public static final byte KERNEL_EMV = 0x00;
    public static final byte KERNEL_PAYPASS = 0x02;
    public static final byte KERNEL_PAYWAVE = 0x03;
    public static final byte KERNEL_AMEX = 0x04;
    public static final byte KERNEL_JCB = 0x05;
    public static final byte KERNEL_DISCOVER = 0x06;
    public static final byte KERNEL_QPBOC = 0x07;
    public static final byte KERNEL_RUPAY = 0x0D;

    /**
     * Java bytes are signed, so codes above 0x7F need the cast and are stored as negatives:
     * KERNEL_UNKNOW holds -1 and KERNEL_PURE holds -4. Compare them with these constants or with a
     * byte, because KERNEL_UNKNOW == 0xFF is false: the byte widens to int -1.
     */
    public static final byte KERNEL_WISE = (byte) 0xF9;
    public static final byte KERNEL_EFTPOS = (byte) 0xFA;
    public static final byte KERNEL_ZIP = (byte) 0xFB;
    public static final byte KERNEL_PURE = (byte) 0xFC;
    public static final byte KERNEL_INTERAC = (byte) 0xFD;
    public static final byte KERNEL_NSICC = (byte) 0xFE;
    public static final byte KERNEL_UNKNOW = (byte) 0xFF;

    /* data capture Bitmap */
    public static final int EMV_BATCH_DATA_CAPTURE = 0x00;
    public static final int EMV_ONLINE_DATA_CAPTURE = 0x01;

    /* break type */
    public static final int BREAK_NONE = 0x00;
    public static final int BREAK_BY_CONTACT = 0x01;
    public static final int BREAK_BY_SWIPE = 0x02;
    public static final int BREAK_BY_CANCEL = 0x03;

    /* Transaction type */
    public static final byte EMV_TRANS_PURCHASE = 0x00;
    public static final byte EMV_TRANS_CASH = 0x01;
    public static final byte EMV_TRANS_PURCHASE_WITH_CASH_BACK = 0x09;
    public static final byte EMV_TRANS_MANUAL_CASH = 0x12;
    /**
     * Listed out of numeric order (0x12 before 0x11, 0x60 before 0x50), but all nineteen codes are
     * distinct, so the order carries no meaning.
     */
    public static final byte EMV_TRANS_QUASI_CASH = 0x11;
    public static final byte EMV_TRANS_CASH_DISBURSEMENT = 0x17;
    public static final byte EMV_TRANS_REFUND = 0x20;
    public static final byte EMV_TRANS_CASE_DEPOSIT = 0x21;
    public static final byte EMV_TRANS_MONEY_ADD_LEGACY = 0x28;
    public static final byte EMV_TRANS_INQUIRE = 0x31;
    public static final byte EMV_TRANS_MONEY_ADD = 0x33;
    public static final byte EMV_TRANS_VOID = 0x34;
    public static final byte EMV_TRANS_TRANSFER = 0x60;
    public static final byte EMV_TRANS_PAYMENT = 0x50;
    public static final byte EMV_TRANS_ADMIN = 0x66;
    public static final byte EMV_TRANS_RETRIEVE = 0x78;
    public static final byte EMV_TRANS_UPDATE = 0x79;
    /**
     * Stored negative like the high kernel codes: 0x83 becomes -125 and 0x90 becomes -112.
     */
    public static final byte EMV_TRANS_SERVICE_CREATION = (byte) 0x83;
    public static final byte EMV_TRANS_AUTH_APPLICATION = (byte) 0x90;

    /* public key algorithm */
    public static final int EMV_RSA = 0x00;
    public static final int EMV_SM2 = 0x01;

    /* User request interface */
    //message identifier
    public byte EMV_MESSAGE_PLEASE_ENTER_YOUR_PIN = 0x09;
    public byte EMV_MESSAGE_CARD_READ_OK = 0x17;
    public byte EMV_MESSAGE_PRESENT_CARD_AGAIN = 0x21;
    public byte EMV_MESSAGE_APPROVED = 0x03;
    public byte EMV_MESSAGE_APPROVED_SIGN = 0x1A;
    public byte EMV_MESSAGE_DECLIEND = 0x07;
    public byte EMV_MESSAGE_PROCESSING_ERROR = 0x0F;
    public byte EMV_MESSAGE_ERROR_OTHER_CARD = 0x1C;
    public byte EMV_MESSAGE_PROCESSING = 0x16;
    public byte EMV_MESSAGE_PLEASE_INSERT_OR_SWIPE_CARD = 0x18;
    public byte EMV_MESSAGE_INSERT_CARD = 0x1D;
    public byte EMV_MESSAGE_SEE_PHONE = 0x20;
    public byte EMV_MESSAGE_AUTHORISONG_PLEASE_WAIT = 0x1B;
    public byte EMV_MESSAGE_CLEAR_DISPLAY = 0x1E;
    public byte EMV_MESSAGE_PIN_REQUIRED_SEE_ATTENDANT = (byte) 0x92;
    public byte EMV_MESSAGE_PIN_REQUIRED_CAN_NOT_PROCESS_CL_TRANS = (byte) 0x93;
    public byte EMV_MESSAGE_TOO_MANY_TAPS = (byte) 0x95;
    public byte EMV_MESSAGE_PAYMENT_TYPE_NOT_ACCEPTED = (byte) 0x96;
    public byte EMV_MESSAGE_NA = (byte) 0xFF;

    //status
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_NOT_READY = 0x00;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_IDLE = 0x01;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_READY_TO_READ = 0x02;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_PROCESSING = 0x03;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_CARD_READ_SUCCESSFULLY = 0x04;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_STATUS_NA = 0x05;
    //value qualifier
    public byte EMV_USER_INTERFACE_REQUEST_DATA_VALUE_QUALIFIER_NONE = 0x00;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_VALUE_QUALIFIER_AMOUNT = 0x10;
    public byte EMV_USER_INTERFACE_REQUEST_DATA_VALUE_QUALIFIER_BALANCE = 0x20;

    //function select
    public int EMV_TERMINAL_READER = 0;
    public int EMV_REMOTE_READER = 1;
    public int EMV_SIMULAT_READER = 2;

    //online result
    public int EMV_ONLINE_APPROVED = 0;
    public int EMV_ONLINE_DECLIEND = 1;
    public int EMV_ONLINE_ERROR = 2;
    public int EMV_ONLINE_NA = 3;

}
