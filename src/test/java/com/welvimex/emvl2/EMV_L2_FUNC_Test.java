/*
 * Checks the kernel through EMV_EXAMPLE's simulated card; JUnit builds one instance per test, so
 * each test gets a new terminal and card. start also writes the config files and loads a kernel
 * before each test. Tests change card tags or terminal fields to steer a purchase down one path.
 * They then read the results back from the kernel's database, status word and output buffers. m_a,
 * m_b, m_c, m_n and m_len are scratch outputs shared by the calls within one test.
 */
package com.welvimex.emvl2;

import static com.welvimex.emvl2.EMV_ERROR_VALUE.*;
import static com.welvimex.emvl2.EMV_EXAMPLE.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class EMV_L2_FUNC_Test {
    /**
     * Resolved against the working directory; start writes emv.cfg and paywave.cfg here, so the
     * directory must exist.
     */
    File m_dir = new File("target");
    EMV_EXAMPLE m_terminal = new EMV_EXAMPLE();
    EMV_L2_FUNC m_func;
    byte[] m_a = new byte[64], m_b = new byte[8], m_c = new byte[8];
    int[] m_n = new int[1], m_len = new int[1];

    @Before public void start() throws Exception { m_func = EMV_EXAMPLE.start(m_terminal, m_dir); }

    String db(int tag) { return EMV_EXAMPLE.db(m_func, tag); }

    String sha1(byte[] data) throws Exception { return hex(MessageDigest.getInstance("SHA-1").digest(data)); }

    /**
     * Swaps one card tag for a single purchase and then puts the previous value back, so later
     * purchases in the same test see the original card.
     */
    int purchaseWith(int tag, String value) {
        byte[] old = m_terminal.m_card.put(tag, hex(value));
        int result = purchase(m_func, "000000002500", ENUM.EMV_ONLINE_APPROVED);
        m_terminal.m_card.put(tag, old);
        return result;
    }

    @Test public void kernelsComeFromTheirConfigFiles() throws Exception {
        File paywave = new File(m_dir, "paywave.cfg");
        // Index 1 is the second name and file that start gives EmvLoadKernel; index 2 is past both
        // kernels and gives -1.
        assertEquals(EMV_ENUM.KERNEL_PAYWAVE, m_func.EmvEpKernelIdGet(1));
        assertEquals(0, m_func.EmvEpKernelTypeGet(1));
        assertEquals(sha1(Files.readAllBytes(paywave.toPath())), m_func.EmvEpKernelChecksumGet(1));
        assertEquals(-1, m_func.EmvEpKernelIdGet(2));
        assertFalse(m_func.EmvLoadKernel(new String[]{"A", "B"}, new String[]{paywave.getPath()}));
        assertFalse(m_func.EmvLoadKernel(new String[]{"A"}, new String[]{paywave.getPath() + ".missing"}));
    }

    @Test public void kernelParametersAreLoadedSetAndReadBack() {
        m_func.EmvLoadSysparam(ENUM.EMV_TERMINAL_READER);
        m_func.EmvEpKernelParamGet(1, m_b, m_n, m_a, m_len);
        // Kernel 1's ID and parameters come from m_kernels[1], joined as 03 then 9F660436004000.
        assertEquals("039F660436004000", hex(Arrays.copyOf(m_b, 1)) + hex(Arrays.copyOf(m_a, m_len[0])));
        // The set finds the kernel by ID, so index 1 now returns the new 7 bytes.
        m_func.EmvEpKernelParamSet(EMV_ENUM.KERNEL_PAYWAVE, hex("9F6604B6004000"), 7);
        m_func.EmvEpKernelParamGet(1, m_b, m_n, m_a, m_len);
        assertEquals("9F6604B6004000", hex(Arrays.copyOf(m_a, m_len[0])));
        assertEquals(EMV_NO_MORE_DATA, m_func.EmvEpKernelParamGet(2, m_b, m_n, m_a, m_len));
    }

    @Test public void databaseKeepsTheLastValueOfATag() {
        set(m_func, 0x9F02, "000000001000");
        set(m_func, 0x5F2A, "0840");
        set(m_func, 0x9F02, "000000002500");
        // The second set of 9F02 replaced the first, and GetEx returns tag, length and value.
        assertEquals("0840" + "9F0206000000002500", db(0x5F2A) + hex(m_func.EmvDatabaseValueGetEx(0x9F02)));
        assertNull(m_func.EmvDatabaseValueGet(0x9F03));
    }

    @Test public void chipPurchaseGoesOnlineThenIsApproved() throws Exception {
        // 87 is set to the card's own value, so the card is unchanged. The two GENERATE ACs make
        // ATC 0002, and the card echoes the requested type 40.
        assertEquals(EMV_OK, purchaseWith(0x87, "01"));
        assertEquals("40" + "0002" + "020300" + "9000", db(0x9F27) + db(0x9F36) + db(0x9F34) + hex(m_func.EmvCmdStatusWordGet()));
        // Per the card's 8D, the second GENERATE AC's data is ARC "00" in ASCII followed by 9F37,
        // and the AC is the first 8 bytes of its SHA-1.
        assertEquals(sha1(cat("00".getBytes(), m_func.EmvDatabaseValueGet(0x9F37))).substring(0, 16), db(0x9F26));
        assertEquals(2, m_func.EmvGetCVM());
    }

    @Test public void cardFaultsStopThePurchase() {
        assertEquals(EMV_NO_APP_SUPPORTED, purchaseWith(0x84, "A0000000041010"));
        assertEquals(EMV_ODA_CAPK_NOT_FOUND, purchaseWith(0x8F, "99"));
        // Each purchase starts a new transaction, so each TVR read shows only that purchase's
        // result.
        assertEquals("4000000000", db(0x95));
        assertEquals(EMV_APPLICATION_EXPIRED, purchaseWith(0x5F24, "201231"));
        assertEquals("0040000000", db(0x95));
        // With 9F0E equal to 9F0F the purchase is declined and no 8A is stored.
        assertEquals(EMV_DECLIEND, purchaseWith(0x9F0E, "0000040000"));
        assertEquals("00" + "none", db(0x9F27) + db(0x8A));
    }

    @Test public void callerCancelsOrDeclinesThePurchase() {
        assertEquals(EMV_DECLIEND, purchase(m_func, "000000002500", ENUM.EMV_ONLINE_DECLIEND));
        // An online decline stores the ARC as ASCII "05" in 8A.
        assertEquals(hex("05".getBytes()), db(0x8A));
        m_terminal.m_break = EMV_ENUM.BREAK_BY_CANCEL;
        assertEquals(EMV_CANCELED, purchaseWith(0x87, "01"));
    }

    @Test public void contactlessPurchaseGoesOnlineThenIsApproved() {
        assertEquals(EMV_REQUIRE_ONLINE, contactless(m_func, "000000002500"));
        m_func.EmvEpCurrentKernelIdGet(m_b);
        assertEquals(EMV_ENUM.KERNEL_PAYWAVE, m_b[0]);
        assertEquals(ENUM.EMV_MESSAGE_AUTHORISONG_PLEASE_WAIT + "000000002500", m_terminal.m_ui.m_message_identifier + hex(m_terminal.m_ui.m_amount));
        assertEquals(EMV_OK, m_func.EmvEpContactlessTransactionCompletion(ENUM.EMV_ONLINE_APPROVED, m_a, 11, null, 0, m_c, 8, null, 0));
        // The outputs are the card's 11-byte label from 50 and the cryptogram held in 9F26.
        assertEquals("VISA CREDIT" + db(0x9F26), new String(m_a, 0, 11) + hex(m_c));
        // Not restored; the next test gets a new terminal anyway.
        m_terminal.m_card.put(0x84, hex("A0000000041010"));
        assertEquals(EMV_NO_APP_SUPPORTED, contactless(m_func, "000000002500"));
    }

    @Test public void tornRecordsTakenByTheCallbackAreDropped() {
        m_func.EmvEpContactlessTornAdd(EMV_ENUM.KERNEL_PAYWAVE, m_b, 8);
        m_func.EmvEpContactlessTornAdd(EMV_ENUM.KERNEL_PAYPASS, m_b, 8);
        assertEquals(1, m_func.EmvEpContactlessTornClean(false));
        assertEquals(0, m_func.EmvEpContactlessTornClean(true));
    }

    @Test public void cardLogAndBalanceAreRead() {
        purchaseWith(0x87, "01");
        m_func.EmvEpContactBuildCandidatelist(true, false);
        assertEquals(2, m_func.EmvEpContactReadLog(0, m_a));
        // ReadLog copies both m_log records, 10 bytes each, into m_a.
        assertEquals(hex(cat(m_terminal.m_log)), hex(Arrays.copyOf(m_a, 20)));
        // SFI 11 is 9F4D's first byte, and record 2 is m_log[1], whose amount is 4200.
        m_func.EmvEpContactReadRecordLog(false, (byte) 11, (byte) 2, m_b, 8, m_c, m_n);
        assertEquals(4200, m_n[0]);
        m_func.EmvEpContactReadLogInfo(0, 0, m_b, m_c, m_a, m_n);
        assertEquals(db(0x5A) + db(0x9F26) + db(0x9A) + db(0x9F21) + 2500, hex(m_b) + hex(m_c) + hex(Arrays.copyOf(m_a, 6)) + m_n[0]);
        m_func.EmvEpContactReadAmount(0, false, 0, m_c);
        assertEquals("000000010000", hex(m_c).substring(0, 12));
        m_terminal.m_card.remove(0x9F4D);
        // Without 9F4D the card has no log entry, so reading the log fails.
        assertEquals(EMV_DATA_NOT_PRESENT, m_func.EmvEpContactReadLog(0, m_a));
    }
}
