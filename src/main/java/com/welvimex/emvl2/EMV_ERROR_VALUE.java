/*
 * Defines the integer result codes for the EMV layer, grouped in blocks: 0 and 1, then transaction
 * outcomes and restart requests from 100, card and command errors from 200, data-authentication
 * and data or tag errors from 300, card-reader errors from 400, system and host errors from 500,
 * and a 600 block. Every value is distinct, and only EMV_OK is zero. The gaps between blocks leave
 * the codes in a hundreds band that shows which area raised them.
 */
package com.welvimex.emvl2;

public class EMV_ERROR_VALUE {
    /**
     * EMV_OK is the only zero code, so a test against EMV_OK separates success from every other
     * code in the class.
     */
    public static final int EMV_OK = 0;
    public static final int EMV_COLLISION = 1;
    /**
     * Outcome codes run without gaps from 100 to 130, covering cancel, no card, approval, decline
     * and several online-request variants.
     */
    public static final int EMV_CANCELED = 100;
    public static final int EMV_NO_CARD = 101;
    public static final int EMV_OK_DELAYED_AUTHORIZATION = 102;
    public static final int EMV_NO_APP_SUPPORTED = 103;
    public static final int EMV_APP_LOCKED = 104;
    public static final int EMV_FORCE_APPROVED = 105;
    public static final int EMV_DECLIEND = 106;
    public static final int EMV_REQUIRE_ONLINE = 107;
    public static final int EMV_REQUIRE_ONLINE_LONG_TAP = 108;
    public static final int EMV_REQUIRE_ONLINE_2END_TAP = 109;
    public static final int EMV_REQUIRE_ONLINE_2END_TAP_IF_HAS_SCRIPT = 110;
    public static final int EMV_REQUIRE_ONLINE_2END_TAP_IF_HAS_SCRIPT_OR_IAD = 111;

    /**
     * Codes 112 to 117 ask for another selection, another attempt or another card or interface,
     * rather than reporting a final result.
     */
    public static final int EMV_SELECT_NEXT = 112;
    public static final int EMV_TRY_AGAIN = 113;
    public static final int EMV_PRESENT_CARD_AGAIN = 114;
    public static final int EMV_OTHER_CARD = 115;
    public static final int EMV_OTHER_INTERFACE = 116;
    public static final int EMV_TRY_AGAIN_SEEPHONE = 117;

    /**
     * Codes 118 to 124 pair an offline data-authentication method with an approved, declined or
     * failed-online result.
     */
    public static final int EMV_ODA_ONLINE_DDA_APPROVED = 118;
    public static final int EMV_ODA_ONLINE_DDA_DECLINED = 119;
    public static final int EMV_ODA_ONLINE_SDA_APPROVED = 120;
    public static final int EMV_ODA_ONLINE_SDA_DECLINED = 121;
    public static final int EMV_ODA_ONLINE_DDA_FAILED_ONLINE = 122;
    public static final int EMV_ODA_ONLINE_SDA_FAILED_ONLINE = 123;
    public static final int EMV_ODA_ONLINE_FAILED_DECLINED = 124;

    public static final int EMV_SERVICE_NOT_ALLOWED = 125;
    public static final int EMV_SERVICE_NOT_ACCEPTED = 126;
    public static final int EMV_TERMINATED = 127;
    public static final int EMV_INTERRUPT_BY_INSERTED = 128;
    public static final int EMV_INTERRUPT_BY_SWIPED = 129;
    public static final int EMV_ISSUER_UPDATE_FAILED = 130;


    /**
     * Card-level codes run from 200 to 210.
     */
    public static final int EMV_CARD_FILE_NOT_FOUND = 200;
    public static final int EMV_CARD_BLOCKED = 201;
    public static final int EMV_CARD_CMD_WARNING = 202;
    public static final int EMV_CARD_CMD_FAILED = 203;
    public static final int EMV_CARD_PIN_WRONG = 204;
    public static final int EMV_CARD_PIN_BLOCKED = 205;
    public static final int EMV_CARD_INVALID_DATA = 206;
    public static final int EMV_CARD_DATA_MISSING = 207;
    public static final int EMV_CARD_DATA_DUPLICATE = 208;
    public static final int EMV_CARD_IN_EXCEPTION_FILE = 209;
    public static final int EMV_CARD_LAST_RECORD_CMD_FAILED = 210;


    /**
     * Codes 300 to 306 cover key lookup, revocation and each authentication method. The same
     * hundreds band continues from 307 to 318 with expiry, advice and tag or data errors, so the
     * hundreds digit alone does not separate authentication failures from data errors.
     */
    public static final int EMV_ODA_CAPK_NOT_FOUND = 300;
    public static final int EMV_ODA_IPK_REVOCKED = 301;
    public static final int EMV_ODA_SDA_FAILED = 302;
    public static final int EMV_ODA_DDA_FAILED = 303;
    public static final int EMV_ODA_CDA_FAILED = 304;
    public static final int EMV_ODA_FDDA_FAILED = 305;
    public static final int EMV_ODA_KEY_RECOVER_FAILED = 306;

    public static final int EMV_APPLICATION_EXPIRED = 307;
    public static final int EMV_GAC_REQUEST_ADVICE = 308;
    public static final int EMV_TAG_DUPLICATE = 309;
    public static final int EMV_TAG_UNDEFIND = 310;
    public static final int EMV_TAG_IS_CONSTRUCTED = 311;
    public static final int EMV_DATA_LENGTH_INVALID = 312;
    public static final int EMV_DATA_NOT_PRESENT = 313;
    public static final int EMV_DATA_EMPTY = 314;
    public static final int EMV_DATA_INVALID = 315;
    public static final int EMV_DATA_PARSE_ERROR = 316;
    public static final int EMV_DATA_TEMPLETE_NO_MATCHED = 317;
    public static final int EMV_TLV_INVALID = 318;


    /**
     * Only two reader codes, 400 and 401.
     */
    public static final int EMV_ICCARD_ERROR = 400;
    public static final int EMV_ICCARD_APDU_IN_PROCESS = 401;


    /**
     * Codes 500 to 509 cover HSM, support, memory, timeout, callback, parameter and other errors.
     */
    public static final int EMV_HSM_ERROR = 500;
    public static final int EMV_NO_SUPPORTED = 501;
    public static final int EMV_NO_IMPLEMENTED = 502;
    public static final int EMV_NO_MORE_DATA = 503;
    public static final int EMV_MEMORY_OVERFLOW = 504;
    public static final int EMV_MEMORY_NO_ENOUGH = 505;
    public static final int EMV_TIMEOUT = 506;
    public static final int EMV_CALLBACK_ERROR = 507;
    public static final int EMV_PARAM_ERROR = 508;
    public static final int EMV_OTHER_ERROR = 509;

    /**
     * A separate 600 block, 600 to 603, for mute, recovery, card-mismatch and expired-online
     * cases.
     */
    public static final int EMV_QUICS_ERROR_MUTE_RETRY = 600;
    public static final int EMV_QUICS_ERROR_MUTE_RECOVERED = 601;
    public static final int EMV_QUICS_ERROR_CARD_NOT_SAME = 602;
    public static final int EMV_QUICS_ERROR_EXPIRED_ONLINE = 603;


}
