package com.welvimex.emvl2;

/**
 * The example's terminal app: the callback that it hands to EmvFwInit, with its terminal data.
 */
public class EMV_TERMINAL implements EMV_L2_CallBack {
    public EMV_PROGRAM m_program = new EMV_PROGRAM();
    /** kernel ID, then that kernel's parameters (TLV) */
    public byte[][] m_kernels = {hex("00" + "9F1A020840"), hex("03" + "9F660436004000")};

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

    public EMV_PROGRAM SetEMVProgram() { return m_program; }
    public int cb_hsm_aes_decrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return EMV_ERROR_VALUE.EMV_NO_SUPPORTED; }
    public int cb_hsm_aes_encrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return EMV_ERROR_VALUE.EMV_NO_SUPPORTED; }
    public int cb_hsm_rsa_public_encrypt(EMV_PROGRAM program, byte[] pModulus, int nModulusLen, byte[] pExponent, int nExponentLen, byte[] pSrc, int nSrcLen, byte[] pRecv, int[] recvLen) { return EMV_ERROR_VALUE.EMV_NO_SUPPORTED; }
    public void cb_sys_ifd_serial_number_get(EMV_PROGRAM program, String[] ifdSn, int len) { }
    public void cb_sys_current_time_get(EMV_PROGRAM program, byte[] str) { }
    public int cb_sys_transacaction_seq_number_get(EMV_PROGRAM program) { return 0; }
    public void cb_sys_trans_amount_total_get(EMV_PROGRAM program, byte[] pucTransType, int nTransTypeLen, byte[] pucCurrencyCode, int nCurrencyCodeLen, byte[] pucAmount) { }
    public int cb_sys_break_detect(EMV_PROGRAM program) { return EMV_ENUM.BREAK_NONE; }
    public boolean cb_ct_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) { return false; }
    public int cb_cl_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) { return EMV_ERROR_VALUE.EMV_ICCARD_ERROR; }
    public int cb_cl_apdu_send(EMV_PROGRAM program, byte[] command, int commandLen) { return EMV_ERROR_VALUE.EMV_NO_SUPPORTED; }
    public int cb_cl_apdu_resp_get(EMV_PROGRAM program, boolean[] outWaittings, byte[] status, int[] responseLen) { return EMV_ERROR_VALUE.EMV_NO_SUPPORTED; }
    public int cb_kernel_param_count_get(EMV_PROGRAM program) { return m_kernels.length; }

    public boolean cb_kernel_param_get(EMV_PROGRAM program, int index, byte[] outKernelIdentifier, byte[] outKernelParam, int[] outKernelParamLen) {
        outKernelIdentifier[0] = m_kernels[index][0];
        outKernelParamLen[0] = m_kernels[index].length - 1;
        System.arraycopy(m_kernels[index], 1, outKernelParam, 0, outKernelParamLen[0]);
        return true;
    }

    public int cb_app_param_count_get(EMV_PROGRAM program) { return 0; }
    public boolean cb_app_param_get(EMV_PROGRAM program, int index, byte[] outAid, byte[] outTerminalAidName, byte[] outTerminalAidParam, int[] outTerminalAidParaLen, boolean[] isOutIssuerAuthenticationSupport, byte[] outAppIdentifyInfor, int[] outAppIdentifyInforLen) { return false; }
    public boolean cb_capk_get(EMV_PROGRAM program, byte[] pucRID, byte ucRIDIndex, byte ucKeyType, EMV_PUBLIC_KEY[] rksaKey) { return false; }
    public boolean cb_ipkc_revock_check(EMV_PROGRAM program, byte[] pRID, byte ucKeyIndex, byte[] pbCertificateSerialNumber) { return false; }
    public boolean cb_exception_file_check(EMV_PROGRAM program, byte[] pPAN, int nPANLen, byte[] pPANSeqNo, int nPANSeqNoLen) { return false; }
    public void cb_ui_display_processing(EMV_PROGRAM program) { }
    public boolean cb_ui_application_select(EMV_PROGRAM program, boolean isFirstSelect, int nAppCnt, byte[] pAppAidAndPriority, byte[][] pAppName, byte[][] pAppPreferName, int[][] isAppPreferLang, byte[][] pAppPromptInforMsg, int[] nAppPromptInforLen) { return false; }
    public boolean cb_ui_cardholder_confirm(EMV_PROGRAM program, String sAppName, String sPAN) { return false; }
    public boolean cb_ui_language_select(EMV_PROGRAM program, String sLang) { return false; }
    public boolean cb_ui_credentials_check(EMV_PROGRAM program, byte bMobileType, String sCredentialMsg) { return false; }
    public boolean cb_ped_verify_status_show(EMV_PROGRAM program, boolean bOnlinePin, byte bRemainTimes) { return false; }
    public boolean cb_ped_plaintext_pin_verify(EMV_PROGRAM program, boolean[] outSuccess, byte[] ppErrCode) { return false; }
    public boolean cb_ped_encipher_pin_verify(EMV_PROGRAM program, byte[] pModule, byte[] pICCRandomNumber, int bICCRandomNumberLen, byte[] pPINBuf, int pPINBufLen, boolean[] isOutCompleted, byte[] ppStatusWords) { return false; }
    public boolean cb_ped_online_pin_get(EMV_PROGRAM program, String szPAN, boolean[] isOutBypass, byte[] ppPinBlock) { return false; }
    public void cb_user_request_interface_send(EMV_PROGRAM program, byte bUserRequestMessageIdentifier, EMV_UI_REQUEST_DATA sUserInterfaceRequestData) { }
    public int cb_drl_count_get(EMV_PROGRAM program, byte bKernelType, int nSelectedAIDIndex) { return 0; }
    public boolean cb_drl_get(EMV_PROGRAM program, byte bKernelType, int nDRLIndex, int nSelectedAIDIndex, byte[] outTerminalDRLData, int[] outTerminalDRLDataLen) { return false; }
    public boolean cb_torn_record_send(EMV_PROGRAM program, byte ucKernelType, int nSelectedAIDIndex, int nTornIndex, byte[] pTornRecord, int nTornRecordLen) { return false; }
    public boolean cb_mute_record_save(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, byte[] pMuteRecord, int nMuteRec31Len) { return false; }
    public boolean cb_mute_record_delete(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, boolean bDeleteAll) { return false; }
    public boolean cb_dek_send(EMV_PROGRAM program, byte bKernelID, byte[] pDEKData, int nDEKDataLen) { return false; }
    public boolean cb_det_get(EMV_PROGRAM program, byte bKernelID, byte[] pResult, int nResultLen) { return false; }
}
