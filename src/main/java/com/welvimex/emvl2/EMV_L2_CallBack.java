/*
 * Declares the host services the native layer reaches through an implementation handed to
 * EmvFwInit: HSM AES and RSA operations, system data such as serial number, time, sequence number
 * and amount totals, break detection, contact and contactless APDU transport, lookups for
 * parameters, CA public keys, revocation and exception files, user-interface prompts, PIN entry,
 * DRL data, torn and mute records, and DEK/DET exchange. Every method except SetEMVProgram takes
 * an EMV_PROGRAM first. Java has no out-parameters, so results other than the return value come
 * back through caller-supplied arrays: one-element int[], boolean[], String[] or EMV_PUBLIC_KEY[]
 * holders and byte[] buffers.
 */
package com.welvimex.emvl2;

public interface EMV_L2_CallBack {
    /**
     * The only method that takes no EMV_PROGRAM; it returns one instead of receiving it.
     */
    EMV_PROGRAM SetEMVProgram();

    /**
     * The plaintext arrives in pSrc with its length in pSrcLen. The output goes into pDes, and its
     * length is reported through the one-element array pnDesLen so the caller can read it.
     */
    int cb_hsm_aes_decrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey,
                           int aesKeyLen, byte[] pSrc,
                           int pSrcLen, byte[] pDes,
                           int[] pnDesLen);

    int cb_hsm_aes_encrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey,
                           int aesKeyLen, byte[] pSrc,
                           int pSrcLen, byte[] pDes,
                           int[] pnDesLen);

    /**
     * The modulus and exponent come as byte arrays with explicit lengths, matching the fields held
     * by EMV_PUBLIC_KEY_RSA.
     */
    int cb_hsm_rsa_public_encrypt(EMV_PROGRAM program, byte[] pModulus,
                                  int nModulusLen, byte[]  pExponent,
                                  int nExponentLen, byte[] pSrc,
                                  int nSrcLen, byte[] pRecv,
                                  int[] recvLen);

    void cb_sys_ifd_serial_number_get(EMV_PROGRAM program, String[] ifdSn, int len);

    void cb_sys_current_time_get(EMV_PROGRAM program, byte[] str);

    int cb_sys_transacaction_seq_number_get(EMV_PROGRAM program);

    void cb_sys_trans_amount_total_get(EMV_PROGRAM program, byte[] pucTransType,
                                       int nTransTypeLen, byte[] pucCurrencyCode,
                                       int nCurrencyCodeLen, byte[] pucAmount);

    int cb_sys_break_detect(EMV_PROGRAM program);

    /**
     * The contact exchange returns a boolean, but the contactless one returns an int, so callers
     * test the two results differently. In both, the response length comes back through a
     * one-element int[].
     */
    boolean cb_ct_apdu_exchange(EMV_PROGRAM program, byte[] command,
                             int commandLen, byte[] response,
                             int[] responseLen);

    int  cb_cl_apdu_exchange(EMV_PROGRAM program, byte[] command,
                             int commandLen, byte[] response,
                             int[] responseLen);

    /**
     * Contactless transport can also be split into this send and a separate cb_cl_apdu_resp_get,
     * instead of the single call cb_cl_apdu_exchange.
     */
    int  cb_cl_apdu_send(EMV_PROGRAM program, byte[] command, int commandLen);

    int cb_cl_apdu_resp_get(EMV_PROGRAM program, boolean[] outWaittings,
                            byte[] status, int[] responseLen);

    /**
     * A count paired with cb_kernel_param_get, which takes an index. The same
     * count-then-indexed-get pattern is used for application parameters and DRL entries.
     */
    int cb_kernel_param_count_get(EMV_PROGRAM program);

    boolean cb_kernel_param_get(EMV_PROGRAM program, int index, byte[] outKernelIdentifier,
                                byte[] outKernelParam, int[] outKernelParamLen);

    int cb_app_param_count_get(EMV_PROGRAM program);

    /**
     * Fills several caller buffers at once. Variable-length parts report their length through
     * one-element int arrays, and the issuer-authentication flag comes back through a boolean[].
     */
    boolean cb_app_param_get(EMV_PROGRAM program, int index, byte[] outAid,
                             byte[] outTerminalAidName, byte[] outTerminalAidParam,
                             int[] outTerminalAidParaLen, boolean[] isOutIssuerAuthenticationSupport,
                             byte[] outAppIdentifyInfor, int[] outAppIdentifyInforLen);

    /**
     * outCapk is an EMV_PUBLIC_KEY array, so the implementation can place a key object in it for
     * the caller.
     */
    boolean cb_capk_get(EMV_PROGRAM program, byte[] pucRID, byte ucRIDIndex,
                        byte ucKeyType, EMV_PUBLIC_KEY[] outCapk);

    boolean cb_ipkc_revock_check(EMV_PROGRAM program, byte[] pRID,
                                 byte ucKeyIndex, byte[] pbCertificateSerialNumber);

    boolean cb_exception_file_check(EMV_PROGRAM program, byte[] pPAN, int nPANLen,
                                    byte[] pPANSeqNo, int nPANSeqNoLen);

    void cb_ui_display_processing(EMV_PROGRAM program);

    /**
     * Application data arrives as nAppCnt entries spread over parallel arrays: names, preferred
     * names, language flags and prompt messages with their lengths.
     */
    boolean cb_ui_application_select(EMV_PROGRAM program, boolean isFirstSelect,
                                     int nAppCnt, byte[] pAppAidAndPriority,
                                     byte[][] pAppName, byte[][] pAppPreferName,
                                     int[][] isAppPreferLang, byte[][] pAppPromptInforMsg,
                                     int[] nAppPromptInforLen);

    boolean cb_ui_cardholder_confirm(EMV_PROGRAM program, String sAppName,
                                     String sPAN);

    boolean cb_ui_language_select(EMV_PROGRAM program, String sLang);

    boolean cb_ui_credentials_check(EMV_PROGRAM program, byte bMobileType,
                                    String sCredentialMsg);

    boolean cb_ped_verify_status_show(EMV_PROGRAM program, boolean bOnlinePin,
                                      byte bRemainTimes);

    /**
     * Both the verification result and an error code come back through the array parameters,
     * separate from the boolean return.
     */
    boolean cb_ped_plaintext_pin_verify(EMV_PROGRAM program, boolean[] outSuccess,
                                        byte[] ppErrCode);

    boolean cb_ped_encipher_pin_verify(EMV_PROGRAM program, byte[] pModule,
                                       byte[] pICCRandomNumber,
                                       int bICCRandomNumberLen, byte[] pPINBuf,
                                       int pPINBufLen, boolean[] isOutCompleted,
                                       byte[] ppStatusWords);

    boolean cb_ped_online_pin_get(EMV_PROGRAM program, String szPAN, boolean[] isOutBypass,
                                  byte[] ppPinBlock);

    /**
     * The message identifier is sent as a byte together with an EMV_UI_REQUEST_DATA carrying
     * status, hold time, language, qualifier, amount and currency.
     */
    void cb_user_request_interface_send(EMV_PROGRAM program, byte bUserRequestMessageIdentifier,
                                        EMV_UI_REQUEST_DATA sUserInterfaceRequestData);

    int cb_drl_count_get(EMV_PROGRAM program, byte bKernelType,
                         int nSelectedAIDIndex);

    /**
     * Returns one DRL entry by nDRLIndex for the given kernel type and selected AID index, with
     * its length in a one-element int[].
     */
    boolean cb_drl_get(EMV_PROGRAM program, byte bKernelType, int nDRLIndex,
                       int nSelectedAIDIndex, byte[] outTerminalDRLData,
                       int[] outTerminalDRLDataLen);

    boolean cb_torn_record_send(EMV_PROGRAM program, byte ucKernelType, int nSelectedAIDIndex,
                                int nTornIndex, byte[] pTornRecord,
                                int nTornRecordLen);

    /**
     * Mute records are saved per third-party ID and selected AID index. cb_mute_record_delete
     * removes one record or, with bDeleteAll, all of them.
     */
    boolean cb_mute_record_save(EMV_PROGRAM program, byte ucThirdPartyID,
                                int nSelectedAIDIndex, byte[] pMuteRecord,
                                int nMuteRecordLen);

    boolean cb_mute_record_delete(EMV_PROGRAM program, byte ucThirdPartyID,
                                  int nSelectedAIDIndex, boolean bDeleteAll);

    boolean cb_dek_send(EMV_PROGRAM program, byte bKernelID, byte[] pDEKData,
                        int nDEKDataLen);

    boolean cb_det_get(EMV_PROGRAM program, byte bKernelID, byte[] pResult,
                       int nResultLen);

}
