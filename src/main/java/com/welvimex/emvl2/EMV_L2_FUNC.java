/*
 * Binds Java to the native EMV level-2 code. Four shared libraries are loaded when the class is
 * initialized, and every method is a native entry point. Setup goes through EmvFwInit, which
 * receives the EMV_L2_CallBack the native side uses for host services, along with kernel and
 * parameter loading. Transaction methods follow for entry-point and contactless processing, and a
 * contact section declares its steps in sequence: application select, initiate, read data, data
 * authentication, restrictions, cardholder verification, risk management, terminal and card action
 * analysis, then completion. EmvInit and EmvUnint are the only static natives, so every other
 * method needs an EMV_L2_FUNC instance.
 */
package com.welvimex.emvl2;

public class EMV_L2_FUNC {

    static {
        // Runs once, at class initialization. If any library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError, and the class fails to initialize before any native method
        // can be called.
        System.loadLibrary("crypto");
        System.loadLibrary("EmvFw");
        System.loadLibrary("EntryPoint");
        System.loadLibrary("EMVKernel");
    }

    /**
     *  EMV 2 layer initialise
     */
    public native  boolean EmvFwInit(EMV_L2_CallBack callBack, boolean isPBOC);

    /**
     * Static, so it can be called without an instance, unlike EmvFwInit.
     */
    public static native boolean EmvInit();

    public static native boolean EmvUnint();

    public native  void EmvLoadSysparam(int select);

    /**
     * Takes two parallel String arrays, one naming kernel libraries and one naming their
     * configuration files.
     */
    public native  boolean EmvLoadKernel(String[] pAppKerLib, String[] pKernelCfgFile);

    public native int EmvEpKernelParamSet(byte bKernelID, byte[] pbKernelParam, int nKernelParamLen);

    public native int EmvCmdCardTypeSet(int nCardType);

    /**
     *   Initalise current transaction
     */
    public native  void EmvInitTransaction(boolean isSimulate, boolean isCapture, byte bTransType);

    /**
     *   Choose IC and other chip card
     */
    public native int EmvEpPreTransaction(byte[] bForceOnlineFlag, int bSlotNo, boolean isAllowFallBack);

    /**
     * Takes and returns no buffers; only an int result reports the outcome.
     */
    public native int EmvEpContactlessBuildCombination();

    /**
     *   Contactless transaction
     */
    public native int EmvEpContactlessTransaction(boolean bClssFNo);

    public native int EmvEpCurrentKernelIdGet(byte[] pucKernID);

    /**
     * Passes the online result code together with the final label, application action label, ARQC
     * and TC buffers, each followed by its own length.
     */
    public native int EmvEpContactlessTransactionCompletion(int nOnlineResult, byte[] szFinalLable, int nFinalLableLen, byte[] szAppActLable, int nAppActLableLen, byte[] pbARQC, int nARQCLen, byte[] pbTC, int nTCLen);

    public native int EmvDatabaseValueSet(byte bKernelID,int nTagID, int nTagNameLen, byte[] pTagValue,
                                          int nTagValueLen, boolean isUseExistBuf);

    /**
     * Returns the tag value as a new byte array, rather than filling a caller buffer as the
     * callback methods do.
     */
    public native byte[] EmvDatabaseValueGet(int nTagID);

    public native byte[] EmvDatabaseValueGetEx(int nTagID);

    public native byte[] EmvCmdStatusWordGet();

    public native byte EmvGetCVM();


    public native String EpVersionGet();

    public native String EpVersionTimeGet();

    public native int EmvEpKernelCountGet();

    public native int EmvEpKernelIdGet(int bIndex);

    public native int EmvEpKernelTypeGet(int bIndex);

    public native String EmvEpKernelNameGet(int bIndex);

    public native String EmvEpKernelVersionGet(int bIndex);

    public native String EmvEpKernelChecksumGet(int bIndex);

    /**
     * Reads kernel parameter entry nNo into two caller buffers, with their lengths returned
     * through one-element int arrays.
     */
    public native int EmvEpKernelParamGet(int nNo, byte[] szKernel, int[] nKernelLen, byte[] szKerParam, int[] nKerParamLen);

    public native int EmvEpContactlessTornClean(boolean bForceCleanAll);

    /**
     * Adds torn-transaction data for one kernel. EmvEpContactlessTornClean clears entries, or all
     * of them when bForceCleanAll is set.
     */
    public native int EmvEpContactlessTornAdd(int bKernId, byte[] szTornData, int nTornDataLen);
    /*******************                                                               **********************/
    /*******************        The following methods are for the Contact interface    **********************/
    /*******************                                                               **********************/

    public native int EmvEpContactApplicationSelect();

    public native int EmvEpContactInitiateApplication();

    public native int EmvEpContactReadApplicationData();

    public native int EmvEpContactDataAuthentcation();

    public native int EmvEpContactProcessingRestricitions();

    public native int EmvEpContactCardholderVerification();

    public native int EmvEpContactTerminalRiskManagement();

    public native int EmvEpContactTerminalActionAnalysis();

    /**
     * The upload flag comes back through a one-element boolean array, alongside the int result.
     */
    public native int EmvEpContactCardActionAnalysis(boolean[] bUploadFlag);

    /**
     * Takes the authorisation response code and the issuer data and script templates, each with an
     * explicit length, and returns a CDCVM flag through bCDCVM.
     */
    public native int EmvEpContactCompletion(int ARC, byte[] IAD, int IADLen,
                                             byte[] IssuerAuthenticationData, int IssuerAuthenticationDataLen,
                                             byte[] IssuerScriptTemplate1, int IssuerScriptTemplate1Len,
                                             byte[] IssuerScriptTemplate2, int IssuerScriptTemplate2Len,
                                             boolean[] bCDCVM);

    /**
     * The PAN, cryptogram and date/time are written into caller buffers, and the amount is
     * returned through a one-element int array.
     */
    public native int EmvEpContactReadLogInfo(int bKernelType, int bAppIndex, byte[] sPAN, byte[] sAC, byte[] sDateTime, int[] nAmount);

    public native int EmvEpContactReadRecordLog(boolean isVisaLog, byte bSFI, byte bRecordNumber, byte[] sPAN, int sPANLen, byte[] sAC, int[] nAmount);
    
    public native int EmvEpContactReadLog(int bAppIndex, byte[] szLog);
    public native int EmvEpContactReadAmount(int bKernID, boolean bAmontAuth,  int bAppIndex, byte[] szAmount);
    public native int EmvEpContactBuildCandidatelist(boolean result, boolean bClssFNo);
}
