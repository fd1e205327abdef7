package com.welvimex.emvl2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * The example's terminal app: the callback that it hands to EmvFwInit, with its terminal data, keys and PIN pad.
 * Its card reader answers from a simulated card, whose data objects are m_card.
 */
public class EMV_TERMINAL implements EMV_L2_CallBack {
    public EMV_PROGRAM m_program = new EMV_PROGRAM();
    /** kernel ID, then that kernel's parameters (TLV) */
    public byte[][] m_kernels = {hex("00" + "9F1A020840"), hex("03" + "9F660436004000")};
    /** the terminal's AIDs: AID, floor limit, TAC-Denial, TAC-Online */
    public byte[][] m_aids = {hex("9F0607A0000000031010" + "9F1B0400002710" + "DF8121050000000000" + "DF8122050000040000")};
    public byte[] m_capk_modulus = new byte[128];
    public String[] m_exception_file = {"4761739001010119"};
    public int m_break = EMV_ENUM.BREAK_NONE;
    int m_seq, m_atc;
    /** the card: its data objects by tag, and the tags of its records (SFI 1) */
    public HashMap<Integer, byte[]> m_card = new HashMap<>();
    static final int[][] RECORDS = {{0x5A, 0x5F24, 0x5F34, 0x8C, 0x8D, 0x8E}, {0x9F0E, 0x9F0F, 0x8F, 0x90}};

    public EMV_TERMINAL() {
        String[] card = {"84", "A0000000031010", "50", "5649534120435245444954", "87", "01", "9F38", "9F0206",
            "82", "4000", "94", "08010200", "5A", "4761739001010010", "5F24", "301231", "5F34", "01",
            "8C", "9F02069F37049505", "8D", "8A029F3704", "8E", "0000000000000000" + "4203" + "1E03" + "1F00",
            "9F0E", "0000000000", "9F0F", "0000040000", "8F", "92"};
        for (int i = 0; i < card.length; i += 2) m_card.put(Integer.parseInt(card[i], 16), hex(card[i + 1]));
        m_card.put(0x90, new byte[m_capk_modulus.length]);
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String hex(byte[] b, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; b != null && i < len; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    public static byte[] tlv(int tag, byte[]... value) {
        byte[] v = cat(value);
        return cat(hex(String.format("%X%s%02X", tag, v.length > 127 ? "81" : "", v.length)), v);
    }

    byte[] o(int tag) { return m_card.containsKey(tag) ? tlv(tag, m_card.get(tag)) : new byte[0]; }

    /** the simulated card: its answer to command c, with the status word */
    byte[] card(byte[] c) throws Exception {
        byte[] data = Arrays.copyOfRange(c, 5, c.length > 5 ? 5 + (c[4] & 0xFF) : 5), ok = hex("9000");
        switch (c[1]) {
            case (byte) 0xA4:
                if (!Arrays.equals(data, m_card.get(0x84))) return hex("6A82");
                return cat(tlv(0x6F, o(0x84), tlv(0xA5, o(0x50), o(0x87), o(0x9F38))), ok);
            case (byte) 0xA8: return cat(tlv(0x77, o(0x82), o(0x94)), ok);
            case (byte) 0xB2:
                if (c[3] >> 3 != 1 || c[2] < 1 || c[2] > RECORDS.length) return hex("6A83");
                byte[] record = {};
                for (int tag : RECORDS[c[2] - 1]) record = cat(record, o(tag));
                return cat(tlv(0x70, record), ok);
            case (byte) 0xAE:
                byte[] ac = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(data), 8);
                return cat(tlv(0x77, tlv(0x9F27, new byte[]{(byte) (c[2] & 0xC0)}), tlv(0x9F36, new byte[]{0, (byte) ++m_atc}), tlv(0x9F26, ac)), ok);
        }
        return ok;
    }

    int exchange(byte[] command, int commandLen, byte[] response, int[] responseLen) {
        try {
            byte[] r = card(Arrays.copyOf(command, commandLen));
            System.arraycopy(r, 0, response, 0, responseLen[0] = r.length);
            return EMV_ERROR_VALUE.EMV_OK;
        } catch (Exception e) {
            return EMV_ERROR_VALUE.EMV_ICCARD_ERROR;
        }
    }

    public EMV_PROGRAM SetEMVProgram() { return m_program; }
    public int cb_hsm_aes_decrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return 0; }
    public int cb_hsm_aes_encrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return 0; }
    public int cb_hsm_rsa_public_encrypt(EMV_PROGRAM program, byte[] pModulus, int nModulusLen, byte[] pExponent, int nExponentLen, byte[] pSrc, int nSrcLen, byte[] pRecv, int[] recvLen) { return 0; }
    public void cb_sys_ifd_serial_number_get(EMV_PROGRAM program, String[] ifdSn, int len) { }
    public void cb_sys_current_time_get(EMV_PROGRAM program, byte[] str) {
        System.arraycopy(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(), 0, str, 0, 14);
    }

    public int cb_sys_transacaction_seq_number_get(EMV_PROGRAM program) { return ++m_seq; }
    public void cb_sys_trans_amount_total_get(EMV_PROGRAM program, byte[] pucTransType, int nTransTypeLen, byte[] pucCurrencyCode, int nCurrencyCodeLen, byte[] pucAmount) { }
    public int cb_sys_break_detect(EMV_PROGRAM program) { return m_break; }
    public boolean cb_ct_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) {
        return exchange(command, commandLen, response, responseLen) == EMV_ERROR_VALUE.EMV_OK;
    }

    public int cb_cl_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) { return EMV_ERROR_VALUE.EMV_ICCARD_ERROR; }
    public int cb_cl_apdu_send(EMV_PROGRAM program, byte[] command, int commandLen) { return 0; }
    public int cb_cl_apdu_resp_get(EMV_PROGRAM program, boolean[] outWaittings, byte[] status, int[] responseLen) { return 0; }
    public int cb_kernel_param_count_get(EMV_PROGRAM program) { return m_kernels.length; }

    public boolean cb_kernel_param_get(EMV_PROGRAM program, int index, byte[] outKernelIdentifier, byte[] outKernelParam, int[] outKernelParamLen) {
        outKernelIdentifier[0] = m_kernels[index][0];
        outKernelParamLen[0] = m_kernels[index].length - 1;
        System.arraycopy(m_kernels[index], 1, outKernelParam, 0, outKernelParamLen[0]);
        return true;
    }

    public int cb_app_param_count_get(EMV_PROGRAM program) { return m_aids.length; }

    public boolean cb_app_param_get(EMV_PROGRAM program, int index, byte[] outAid, byte[] outTerminalAidName, byte[] outTerminalAidParam, int[] outTerminalAidParaLen, boolean[] isOutIssuerAuthenticationSupport, byte[] outAppIdentifyInfor, int[] outAppIdentifyInforLen) {
        System.arraycopy(m_aids[index], 0, outTerminalAidParam, 0, outTerminalAidParaLen[0] = m_aids[index].length);
        return true;
    }

    public boolean cb_capk_get(EMV_PROGRAM program, byte[] pucRID, byte ucRIDIndex, byte ucKeyType, EMV_PUBLIC_KEY[] rksaKey) {
        if (!hex(pucRID, 5).equals("A000000003") || ucRIDIndex != (byte) 0x92) return false;
        EMV_PUBLIC_KEY_RSA rsa = new EMV_PUBLIC_KEY_RSA();
        rsa.setModulus(m_capk_modulus);
        rsa.setModulusLn(m_capk_modulus.length);
        rsa.setExponent(new byte[]{3});
        rsa.setExponentLn(1);
        rksaKey[0] = new EMV_PUBLIC_KEY();
        rksaKey[0].setKeyType(EMV_ENUM.EMV_RSA);
        rksaKey[0].setPublicKeyRsa(rsa);
        return true;
    }

    public boolean cb_ipkc_revock_check(EMV_PROGRAM program, byte[] pRID, byte ucKeyIndex, byte[] pbCertificateSerialNumber) { return false; }
    public boolean cb_exception_file_check(EMV_PROGRAM program, byte[] pPAN, int nPANLen, byte[] pPANSeqNo, int nPANSeqNoLen) {
        return Arrays.asList(m_exception_file).contains(hex(pPAN, nPANLen));
    }

    public void cb_ui_display_processing(EMV_PROGRAM program) { }
    public boolean cb_ui_application_select(EMV_PROGRAM program, boolean isFirstSelect, int nAppCnt, byte[] pAppAidAndPriority, byte[][] pAppName, byte[][] pAppPreferName, int[][] isAppPreferLang, byte[][] pAppPromptInforMsg, int[] nAppPromptInforLen) { return false; }
    public boolean cb_ui_cardholder_confirm(EMV_PROGRAM program, String sAppName, String sPAN) { return false; }
    public boolean cb_ui_language_select(EMV_PROGRAM program, String sLang) { return false; }
    public boolean cb_ui_credentials_check(EMV_PROGRAM program, byte bMobileType, String sCredentialMsg) { return false; }
    public boolean cb_ped_verify_status_show(EMV_PROGRAM program, boolean bOnlinePin, byte bRemainTimes) { return false; }
    public boolean cb_ped_plaintext_pin_verify(EMV_PROGRAM program, boolean[] outSuccess, byte[] ppErrCode) { return false; }
    public boolean cb_ped_encipher_pin_verify(EMV_PROGRAM program, byte[] pModule, byte[] pICCRandomNumber, int bICCRandomNumberLen, byte[] pPINBuf, int pPINBufLen, boolean[] isOutCompleted, byte[] ppStatusWords) { return false; }
    public boolean cb_ped_online_pin_get(EMV_PROGRAM program, String szPAN, boolean[] isOutBypass, byte[] ppPinBlock) {
        System.arraycopy(hex("041234FFFFFFFFFF"), 0, ppPinBlock, 0, 8);
        return true;
    }

    public void cb_user_request_interface_send(EMV_PROGRAM program, byte bUserRequestMessageIdentifier, EMV_UI_REQUEST_DATA sUserInterfaceRequestData) { }
    public int cb_drl_count_get(EMV_PROGRAM program, byte bKernelType, int nSelectedAIDIndex) { return 0; }
    public boolean cb_drl_get(EMV_PROGRAM program, byte bKernelType, int nDRLIndex, int nSelectedAIDIndex, byte[] outTerminalDRLData, int[] outTerminalDRLDataLen) { return false; }
    public boolean cb_torn_record_send(EMV_PROGRAM program, byte ucKernelType, int nSelectedAIDIndex, int nTornIndex, byte[] pTornRecord, int nTornRecordLen) { return false; }
    public boolean cb_mute_record_save(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, byte[] pMuteRecord, int nMuteRec31Len) { return false; }
    public boolean cb_mute_record_delete(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, boolean bDeleteAll) { return false; }
    public boolean cb_dek_send(EMV_PROGRAM program, byte bKernelID, byte[] pDEKData, int nDEKDataLen) { return false; }
    public boolean cb_det_get(EMV_PROGRAM program, byte bKernelID, byte[] pResult, int nResultLen) { return false; }
}
