/*
 * Runs the EMV level 2 kernel end to end against a card simulated in memory. The kernel calls back
 * into this class for terminal, application and key parameters and for APDUs, and card answers
 * those APDUs from m_card and m_log. start writes two kernel config files and loads them, begin
 * opens a purchase with amount and currency, and purchase or contactless then drives the kernel's
 * steps in order. The fields m_atc, m_seq, m_break and m_ui carry state between the kernel's
 * callbacks and the caller across transactions.
 */
package com.welvimex.emvl2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.function.IntSupplier;

/**
 * The example terminal app, whose card reader answers from a simulated card: its data objects, the tags of its
 * records (SFI 1) and its log records (9F02, 9A, 9C).
 */
public class EMV_EXAMPLE implements EMV_L2_CallBack {
    static final EMV_ENUM ENUM = new EMV_ENUM();
    /**
     * Tags returned, in this order, by READ RECORD of SFI 1. Row 0 answers record 1 and row 1
     * answers record 2, so any record number past the row count gets 6A83.
     */
    static final int[][] RECORDS = {{0x5A, 0x5F24, 0x5F34, 0x8C, 0x8D, 0x8E}, {0x9F0E, 0x9F0F, 0x8F, 0x90}};
    public EMV_PROGRAM m_program = new EMV_PROGRAM();
    /** kernel ID and parameters; the terminal's AIDs: AID, floor limit, TAC-Denial, TAC-Online */
    public byte[][] m_kernels = {hex("00" + "9F1A020840"), hex("03" + "9F660436004000")};
    public byte[][] m_aids = {hex("9F0607A0000000031010" + "9F1B0400002710" + "DF8121050000000000" + "DF8122050000040000")};
    /**
     * Modulus that cb_capk_get hands out; the constructor gives the card's tag 90 the same length.
     */
    public byte[] m_capk_modulus = new byte[128];
    /**
     * m_break is returned on every break check, so setting it from a test cancels the next
     * purchase. m_seq and m_atc start at 0 and are pre-incremented, so the first sequence number
     * and the first ATC are both 1.
     */
    public int m_break = EMV_ENUM.BREAK_NONE, m_seq, m_atc;
    /**
     * Last UI request the kernel sent, kept so a test can inspect it; null until the first one.
     */
    public EMV_UI_REQUEST_DATA m_ui;
    /**
     * The simulated card maps each tag number to its raw value, without tag or length; o wraps a
     * value into TLV on demand.
     */
    public HashMap<Integer, byte[]> m_card = new HashMap<>();
    /**
     * Log records returned raw, with no 70 template, by READ RECORD of the log SFI. Record n is
     * entry n-1, so record 2 carries the amount 4200.
     */
    public byte[][] m_log = {hex("00000000150026120100"), hex("00000000420026120500")};

    /**
     * Fills m_card from tag/value pairs, where even indexes hold the tags and odd indexes hold the
     * hex values.
     */
    public EMV_EXAMPLE() {
        String[] card = {"84", "A0000000031010", "50", "5649534120435245444954", "87", "01", "9F38", "9F0206", "9F2A", "03",
            "9F4D", "0B02", "9F4F", "9F02069A039C01", "9F79", "000000010000", "82", "4000", "94", "08010200",
            "5A", "4761739001010010", "5F24", "301231", "5F34", "01", "8C", "9F02069F37049505", "8D", "8A029F3704",
            "8E", "0000000000000000" + "4203" + "1E03" + "1F00", "9F0E", "0000000000", "9F0F", "0000040000", "8F", "92"};
        for (int i = 0; i < card.length; i += 2) m_card.put(Integer.parseInt(card[i], 16), hex(card[i + 1]));
        // Tag 90 is sized from m_capk_modulus rather than spelled out, so the two lengths stay
        // equal if the modulus size changes.
        m_card.put(0x90, new byte[m_capk_modulus.length]);
    }

    /**
     * Parses two hex digits per byte. An odd final digit is ignored, e.g. "9F0" gives the single
     * byte 9F, and a non-hex digit throws NumberFormatException.
     */
    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * Prints null as "none", which the tests compare against to assert that a tag is absent;
     * otherwise it prints two upper-case digits per byte.
     */
    public static String hex(byte[] b) {
        String s = b == null ? "none" : "";
        for (int i = 0; b != null && i < b.length; i++) s += String.format("%02X", b[i]);
        return s;
    }

    /**
     * Concatenates the arrays in argument order; with no arguments it returns an empty array.
     */
    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    /**
     * Builds a BER-TLV from the tag's hex digits, the length and the concatenated value, adding
     * the 81 prefix above 127 bytes. For example, tlv(0x5A, 8 bytes) gives 5A 08 plus the bytes,
     * and a 200-byte value gives tag, 81, C8. It expects tags of at least two hex digits and
     * values of at most 255 bytes.
     */
    static byte[] tlv(int tag, byte[]... value) {
        byte[] v = cat(value);
        return cat(hex(String.format("%X%s%02X", tag, v.length > 127 ? "81" : "", v.length)), v);
    }

    /**
     * Returns the card's value for tag as TLV, or no bytes, so absent optional tags simply drop
     * out of a template.
     */
    byte[] o(int tag) { return m_card.containsKey(tag) ? tlv(tag, m_card.get(tag)) : new byte[0]; }

    /**
     * Answers one command APDU as the card would, dispatching on INS (byte 1) and returning
     * response data followed by a status word. data is the Lc bytes after the 5-byte header, or
     * empty for a header-only command. log is the card's 9F4D value, whose first byte serves as
     * the log SFI.
     */
    byte[] card(byte[] c, boolean contactless) throws Exception {
        byte[] data = Arrays.copyOfRange(c, 5, c.length > 5 ? 5 + (c[4] & 0xFF) : 5), ok = hex("9000"), log = m_card.get(0x9F4D), record = {};
        switch (c[1]) {
            case (byte) 0xA4:
                // Over contactless, selecting the PPSE name returns one directory entry holding
                // the card's AID from 84 and its kernel identifier from 9F2A.
                if (contactless && new String(data).equals("2PAY.SYS.DDF01"))
                    return cat(tlv(0x6F, tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, m_card.get(0x84)), o(0x9F2A))))), ok);
                // Any other SELECT must name the card's AID exactly; anything else, a partial AID
                // included, gets 6A82 (file or application not found).
                if (!Arrays.equals(data, m_card.get(0x84))) return hex("6A82");
                // The FCI carries the label 50, priority 87, PDOL 9F38 and log entry 9F4D inside
                // the A5 template.
                return cat(tlv(0x6F, o(0x84), tlv(0xA5, o(0x50), o(0x87), o(0x9F38), o(0x9F4D))), ok);
            // GET PROCESSING OPTIONS ignores its data and always returns AIP 82 and AFL 94 in a 77
            // template.
            case (byte) 0xA8: return cat(tlv(0x77, o(0x82), o(0x94)), ok);
            case (byte) 0xB2:
                // Log records are checked first. P2 >> 3 is the SFI, and when it equals 9F4D's
                // first byte and P1 is 1 to m_log.length, the raw log record is returned. E.g. P1
                // 2 and P2 0x5C give SFI 11 and m_log[1].
                if (log != null && c[3] >> 3 == log[0] && c[2] >= 1 && c[2] <= m_log.length) return cat(m_log[c[2] - 1], ok);
                // Otherwise only SFI 1 with a record listed in RECORDS exists; everything else
                // gets 6A83 (record not found).
                if (c[3] >> 3 != 1 || c[2] < 1 || c[2] > RECORDS.length) return hex("6A83");
                // Concatenates the row's tags in order, skipping any the card lacks.
                for (int tag : RECORDS[c[2] - 1]) record = cat(record, o(tag));
                return cat(tlv(0x70, record), ok);
            case (byte) 0xAE:
                // GENERATE AC: the cryptogram is the first 8 bytes of SHA-1 over the CDOL data, so
                // the same input gives the same cryptogram and a test can recompute it.
                byte[] ac = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(data), 8);
                // 9F27 echoes the top two bits of P1, so the card grants whatever cryptogram type
                // the kernel asks for. The ATC goes up once per GENERATE AC and only its low byte
                // is filled, so two calls give 0002.
                return cat(tlv(0x77, tlv(0x9F27, new byte[]{(byte) (c[2] & 0xC0)}), tlv(0x9F36, new byte[]{0, (byte) ++m_atc}), tlv(0x9F26, ac)), ok);
            case (byte) 0xCA:
                // GET DATA takes the tag from P1 and P2, e.g. 9F and 4F give 0x9F4F. Tags the card
                // lacks get 6A88 (referenced data not found).
                int tag = (c[2] & 0xFF) << 8 | c[3] & 0xFF;
                return m_card.containsKey(tag) ? cat(o(tag), ok) : hex("6A88");
        }
        // Any other INS is accepted with 9000 alone.
        return ok;
    }

    /**
     * Serves both reader callbacks: the response is copied into the caller's buffer and its length
     * is stored in responseLen[0]. Any exception, such as a command shorter than its header, a
     * missing SHA-1 or a response larger than the buffer, becomes EMV_ICCARD_ERROR.
     */
    int exchange(byte[] command, int commandLen, byte[] response, int[] responseLen, boolean contactless) {
        try {
            // Trims the command to commandLen so that buffer bytes past it are never read as
            // command data.
            byte[] r = card(Arrays.copyOf(command, commandLen), contactless);
            System.arraycopy(r, 0, response, 0, responseLen[0] = r.length);
            return EMV_ERROR_VALUE.EMV_OK;
        } catch (Exception e) {
            return EMV_ERROR_VALUE.EMV_ICCARD_ERROR;
        }
    }

    /** Starts the kernel with this callback and two kernels of config files written in dir */
    public static EMV_L2_FUNC start(EMV_EXAMPLE terminal, File dir) throws Exception {
        EMV_L2_FUNC func = new EMV_L2_FUNC();
        // start calls the kernel in this order: static init, callback binding, system parameters,
        // then kernels.
        EMV_L2_FUNC.EmvInit();
        func.EmvFwInit(terminal, false);
        func.EmvLoadSysparam(ENUM.EMV_TERMINAL_READER);
        String[] cfgs = {new File(dir, "emv.cfg").getPath(), new File(dir, "paywave.cfg").getPath()};
        // Each config file is TLV data with a 9F2A value of its own, 00 here and 03 for the second
        // file. The test checks that kernel 1 has ID KERNEL_PAYWAVE and that its checksum is the
        // SHA-1 of that file.
        Files.write(new File(cfgs[0]).toPath(), hex("9F2A0100" + "9F350122"));
        Files.write(new File(cfgs[1]).toPath(), hex("9F2A0103" + "9F660436004000"));
        // Names and files pair up by index; the test shows that a count mismatch or a missing file
        // makes this call return false.
        func.EmvLoadKernel(new String[]{"EMVKernel", "PayWave"}, cfgs);
        return func;
    }

    /**
     * Writes into the EMV kernel's database with the byte length taken from the hex digit count,
     * e.g. "0840" is 2 bytes. A later set of the same tag replaces the earlier value.
     */
    static void set(EMV_L2_FUNC func, int tag, String value) {
        func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, tag, 2, hex(value), value.length() / 2, false);
    }

    /**
     * Both purchase paths call this before any kernel step; amounts are 12 hex digits, e.g.
     * 000000002500.
     */
    static void begin(EMV_L2_FUNC func, String amount) {
        func.EmvInitTransaction(false, false, EMV_ENUM.EMV_TRANS_PURCHASE);
        set(func, 0x9F02, amount);
        set(func, 0x5F2A, "0840");
    }

    /**
     * Returns the tag's database value as hex, or "none" when the kernel holds no value for it.
     */
    static String db(EMV_L2_FUNC func, int tag) { return hex(func.EmvDatabaseValueGet(tag)); }

    /** A chip purchase completed with the online result arc: each step's result until one stops it */
    public static int purchase(EMV_L2_FUNC func, String amount, int arc) {
        // The steps are lambdas, so none runs before begin. They follow the contact flow from
        // pre-processing to completion, and completion receives arc together with a fixed 10-byte
        // value.
        IntSupplier[] steps = {() -> func.EmvEpPreTransaction(new byte[1], 0, false), func::EmvEpContactApplicationSelect,
            func::EmvEpContactInitiateApplication, func::EmvEpContactReadApplicationData, func::EmvEpContactDataAuthentcation,
            func::EmvEpContactProcessingRestricitions, func::EmvEpContactCardholderVerification, func::EmvEpContactTerminalRiskManagement,
            func::EmvEpContactTerminalActionAnalysis, () -> func.EmvEpContactCardActionAnalysis(new boolean[1]),
            () -> func.EmvEpContactCompletion(arc, null, 0, hex("11223344556677883030"), 10, null, 0, null, 0, new boolean[1])};
        begin(func, amount);
        for (int i = 0, result; i < steps.length; i++) {
            System.out.println("  step " + (i + 1) + ": " + (result = steps[i].getAsInt()));
            // EMV_REQUIRE_ONLINE counts as success so the flow reaches completion, where arc
            // decides the online outcome. Any other code ends the purchase with that code, e.g. an
            // expired card stops with EMV_APPLICATION_EXPIRED.
            if (result != EMV_ERROR_VALUE.EMV_OK && result != EMV_ERROR_VALUE.EMV_REQUIRE_ONLINE) return result;
        }
        return EMV_ERROR_VALUE.EMV_OK;
    }

    /**
     * The results of pre-processing and of building combinations are ignored; only the
     * transaction's result is returned. The test gets EMV_REQUIRE_ONLINE, which leaves completion
     * to the caller through EmvEpContactlessTransactionCompletion.
     */
    public static int contactless(EMV_L2_FUNC func, String amount) {
        begin(func, amount);
        func.EmvEpPreTransaction(new byte[1], 0, false);
        func.EmvEpContactlessBuildCombination();
        return func.EmvEpContactlessTransaction(false);
    }

    public static void main(String[] args) throws Exception {
        EMV_L2_FUNC func = start(new EMV_EXAMPLE(), Files.createTempDirectory("emvl2").toFile());
        // Output buffers reused across calls: param takes up to 1024 bytes of kernel parameters,
        // and time is later reused for the balance.
        byte[] id = new byte[1], param = new byte[1024], pan = new byte[8], ac = new byte[8], time = new byte[6];
        int[] idLen = new int[1], paramLen = new int[1], amount = new int[1];
        System.out.println("Entry point " + func.EpVersionGet() + ", " + func.EmvEpKernelCountGet() + " kernels:");
        for (int i = 0; i < func.EmvEpKernelCountGet(); i++)
            System.out.printf("  ID %02X type %02X %s %s SHA-1 %s%n", func.EmvEpKernelIdGet(i), func.EmvEpKernelTypeGet(i),
                    func.EmvEpKernelNameGet(i), func.EmvEpKernelVersionGet(i), func.EmvEpKernelChecksumGet(i));
        // Walks the kernel parameters by index until a result other than EMV_OK, which comes after
        // the two entries of m_kernels.
        for (int i = 0; func.EmvEpKernelParamGet(i, id, idLen, param, paramLen) == EMV_ERROR_VALUE.EMV_OK; i++)
            System.out.println("  kernel " + hex(id) + " parameters " + hex(Arrays.copyOf(param, paramLen[0])));
        set(func, 0x9F02, "000000002500");
        // Shows the plain value against its TLV form, 000000002500 against 9F0206000000002500.
        System.out.println("Amount " + db(func, 0x9F02) + ", as TLV " + hex(func.EmvDatabaseValueGetEx(0x9F02)));

        System.out.println("Chip purchase:");
        purchase(func, "000000002500", ENUM.EMV_ONLINE_APPROVED);
        System.out.println("  PAN " + db(func, 0x5A) + ", TVR " + db(func, 0x95) + ", CVM results " + db(func, 0x9F34)
                + ", AC " + db(func, 0x9F26) + ", status word " + hex(func.EmvCmdStatusWordGet()));
        // Builds the contact candidate list before the log is read, as the test also does.
        func.EmvEpContactBuildCandidatelist(true, false);
        System.out.print("Card log of " + func.EmvEpContactReadLog(0, new byte[256]) + " records, amounts");
        // Reads log records from 1 upward, with the SFI taken from 9F4D's first byte, until one
        // fails; with the two m_log entries it prints 1500 and 4200.
        for (byte i = 1; func.EmvEpContactReadRecordLog(false, func.EmvDatabaseValueGet(0x9F4D)[0], i, pan, 8, ac, amount) == EMV_ERROR_VALUE.EMV_OK; i++)
            System.out.print(" " + amount[0]);
        // Reads the PAN, cryptogram, date plus time and amount of the purchase just made; time
        // needs 6 bytes, 9A followed by 9F21.
        func.EmvEpContactReadLogInfo(EMV_ENUM.KERNEL_EMV, 0, pan, ac, time, amount);
        System.out.println("; this purchase " + hex(pan) + " " + hex(ac) + " " + hex(time) + " " + amount[0]);
        // The balance lands in time, reused as a 6-byte buffer; the test expects the card's 9F79
        // value there.
        func.EmvEpContactReadAmount(EMV_ENUM.KERNEL_EMV, false, 0, time);
        System.out.println("  balance " + hex(time));

        System.out.println("Contactless purchase: " + contactless(func, "000000002500"));
        func.EmvEpCurrentKernelIdGet(id);
        // Approves the online contactless transaction. param receives the application label,
        // trimmed for printing, and ac receives the 8-byte cryptogram.
        int result = func.EmvEpContactlessTransactionCompletion(ENUM.EMV_ONLINE_APPROVED, param, 16, null, 0, ac, 8, null, 0);
        System.out.println("  kernel " + hex(id) + ", completion " + result + ": " + new String(param, 0, 16).trim() + ", cryptogram " + hex(ac));
        // Adds one torn record per kernel. cb_torn_record_send takes only the KERNEL_PAYWAVE one,
        // so clean(false) leaves 1 record and clean(true) leaves 0.
        func.EmvEpContactlessTornAdd(EMV_ENUM.KERNEL_PAYWAVE, ac, 8);
        func.EmvEpContactlessTornAdd(EMV_ENUM.KERNEL_PAYPASS, ac, 8);
        System.out.println("Torn records left: " + func.EmvEpContactlessTornClean(false) + ", then " + func.EmvEpContactlessTornClean(true));
        EMV_L2_FUNC.EmvUnint();
    }

    public EMV_PROGRAM SetEMVProgram() { return m_program; }
    public int cb_hsm_aes_decrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return 0; }
    public int cb_hsm_aes_encrypt(EMV_PROGRAM program, int aesLen, byte[] aesKey, int aesKeyLen, byte[] pSrc, int pSrcLen, byte[] pDes, int[] pnDesLen) { return 0; }
    public int cb_hsm_rsa_public_encrypt(EMV_PROGRAM program, byte[] pModulus, int nModulusLen, byte[] pExponent, int nExponentLen, byte[] pSrc, int nSrcLen, byte[] pRecv, int[] recvLen) { return 0; }
    public void cb_sys_ifd_serial_number_get(EMV_PROGRAM program, String[] ifdSn, int len) { }
    /**
     * Writes 14 ASCII digits of local time, year down to second, into str, which must hold at
     * least 14 bytes.
     */
    public void cb_sys_current_time_get(EMV_PROGRAM program, byte[] str) { System.arraycopy(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(), 0, str, 0, 14); }
    /**
     * Pre-incremented, so sequence numbers run 1, 2, 3 across every transaction of this terminal.
     */
    public int cb_sys_transacaction_seq_number_get(EMV_PROGRAM program) { return ++m_seq; }
    public void cb_sys_trans_amount_total_get(EMV_PROGRAM program, byte[] pucTransType, int nTransTypeLen, byte[] pucCurrencyCode, int nCurrencyCodeLen, byte[] pucAmount) { }
    public int cb_sys_break_detect(EMV_PROGRAM program) { return m_break; }
    /**
     * The contact reader reports only success or failure, while the contactless reader passes
     * exchange's error code through.
     */
    public boolean cb_ct_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) { return exchange(command, commandLen, response, responseLen, false) == EMV_ERROR_VALUE.EMV_OK; }
    public int cb_cl_apdu_exchange(EMV_PROGRAM program, byte[] command, int commandLen, byte[] response, int[] responseLen) { return exchange(command, commandLen, response, responseLen, true); }
    public int cb_cl_apdu_send(EMV_PROGRAM program, byte[] command, int commandLen) { return 0; }
    public int cb_cl_apdu_resp_get(EMV_PROGRAM program, boolean[] outWaittings, byte[] status, int[] responseLen) { return 0; }
    public int cb_kernel_param_count_get(EMV_PROGRAM program) { return m_kernels.length; }

    /**
     * Each m_kernels entry is a kernel ID byte followed by its parameters, e.g. 03 then
     * 9F660436004000. index must stay below cb_kernel_param_count_get.
     */
    public boolean cb_kernel_param_get(EMV_PROGRAM program, int index, byte[] outKernelIdentifier, byte[] outKernelParam, int[] outKernelParamLen) {
        outKernelIdentifier[0] = m_kernels[index][0];
        System.arraycopy(m_kernels[index], 1, outKernelParam, 0, outKernelParamLen[0] = m_kernels[index].length - 1);
        return true;
    }

    public int cb_app_param_count_get(EMV_PROGRAM program) { return m_aids.length; }

    public boolean cb_app_param_get(EMV_PROGRAM program, int index, byte[] outAid, byte[] outTerminalAidName, byte[] outTerminalAidParam, int[] outTerminalAidParaLen, boolean[] isOutIssuerAuthenticationSupport, byte[] outAppIdentifyInfor, int[] outAppIdentifyInforLen) {
        // Only the AID parameters are filled, with the whole TLV string from m_aids; the other
        // outputs are left as passed in.
        System.arraycopy(m_aids[index], 0, outTerminalAidParam, 0, outTerminalAidParaLen[0] = m_aids[index].length);
        return true;
    }

    public boolean cb_capk_get(EMV_PROGRAM program, byte[] pucRID, byte ucRIDIndex, byte ucKeyType, EMV_PUBLIC_KEY[] outCapk) {
        // Only key index 92 under this RID is known, the index the card's 8F names. Any other key
        // gives false, which a purchase reports as EMV_ODA_CAPK_NOT_FOUND when 8F is 99.
        if (!hex(pucRID).equals("A000000003") || ucRIDIndex != (byte) 0x92) return false;
        EMV_PUBLIC_KEY_RSA rsa = new EMV_PUBLIC_KEY_RSA();
        rsa.setModulus(m_capk_modulus);
        rsa.setModulusLn(m_capk_modulus.length);
        rsa.setExponent(hex("03"));
        rsa.setExponentLn(1);
        outCapk[0] = new EMV_PUBLIC_KEY();
        outCapk[0].setKeyType(EMV_ENUM.EMV_RSA);
        outCapk[0].setPublicKeyRsa(rsa);
        return true;
    }

    public boolean cb_ipkc_revock_check(EMV_PROGRAM program, byte[] pRID, byte ucKeyIndex, byte[] pbCertificateSerialNumber) { return false; }
    /**
     * Only this one PAN is on the exception file. The card's 5A differs, so it matches only if 5A
     * is changed.
     */
    public boolean cb_exception_file_check(EMV_PROGRAM program, byte[] pPAN, int nPANLen, byte[] pPANSeqNo, int nPANSeqNoLen) { return hex(pPAN).equals("4761739001010119"); }
    public void cb_ui_display_processing(EMV_PROGRAM program) { }
    public boolean cb_ui_application_select(EMV_PROGRAM program, boolean isFirstSelect, int nAppCnt, byte[] pAppAidAndPriority, byte[][] pAppName, byte[][] pAppPreferName, int[][] isAppPreferLang, byte[][] pAppPromptInforMsg, int[] nAppPromptInforLen) { return false; }
    public boolean cb_ui_cardholder_confirm(EMV_PROGRAM program, String sAppName, String sPAN) { return false; }
    public boolean cb_ui_language_select(EMV_PROGRAM program, String sLang) { return false; }
    public boolean cb_ui_credentials_check(EMV_PROGRAM program, byte bMobileType, String sCredentialMsg) { return false; }
    public boolean cb_ped_verify_status_show(EMV_PROGRAM program, boolean bOnlinePin, byte bRemainTimes) { return false; }
    public boolean cb_ped_plaintext_pin_verify(EMV_PROGRAM program, boolean[] outSuccess, byte[] ppErrCode) { return false; }
    public boolean cb_ped_encipher_pin_verify(EMV_PROGRAM program, byte[] pModule, byte[] pICCRandomNumber, int bICCRandomNumberLen, byte[] pPINBuf, int pPINBufLen, boolean[] isOutCompleted, byte[] ppStatusWords) { return false; }
    public boolean cb_ped_online_pin_get(EMV_PROGRAM program, String szPAN, boolean[] isOutBypass, byte[] ppPinBlock) {
        // Always supplies this fixed 8-byte PIN block and returns true, leaving isOutBypass
        // untouched.
        System.arraycopy(hex("041234FFFFFFFFFF"), 0, ppPinBlock, 0, 8);
        return true;
    }

    public void cb_user_request_interface_send(EMV_PROGRAM program, byte bUserRequestMessageIdentifier, EMV_UI_REQUEST_DATA sUserInterfaceRequestData) {
        // Keeps the latest request so a test can read its message identifier and amount
        // afterwards.
        m_ui = sUserInterfaceRequestData;
        System.out.printf("  screen: message %02X, status %02X, amount %s, currency %s%n", bUserRequestMessageIdentifier,
                m_ui.m_status, hex(m_ui.m_amount), hex(m_ui.m_currency_code));
    }

    public int cb_drl_count_get(EMV_PROGRAM program, byte bKernelType, int nSelectedAIDIndex) { return 0; }
    public boolean cb_drl_get(EMV_PROGRAM program, byte bKernelType, int nDRLIndex, int nSelectedAIDIndex, byte[] outTerminalDRLData, int[] outTerminalDRLDataLen) { return false; }
    /**
     * Returning true takes the record, so EmvEpContactlessTornClean(false) leaves only the records
     * of other kernels.
     */
    public boolean cb_torn_record_send(EMV_PROGRAM program, byte ucKernelType, int nSelectedAIDIndex, int nTornIndex, byte[] pTornRecord, int nTornRecordLen) {
        return ucKernelType == EMV_ENUM.KERNEL_PAYWAVE; // takes those of its contactless kernel
    }

    public boolean cb_mute_record_save(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, byte[] pMuteRecord, int nMuteRecordLen) { return false; }
    public boolean cb_mute_record_delete(EMV_PROGRAM program, byte ucThirdPartyID, int nSelectedAIDIndex, boolean bDeleteAll) { return false; }
    public boolean cb_dek_send(EMV_PROGRAM program, byte bKernelID, byte[] pDEKData, int nDEKDataLen) { return false; }
    public boolean cb_det_get(EMV_PROGRAM program, byte bKernelID, byte[] pResult, int nResultLen) { return false; }
}
