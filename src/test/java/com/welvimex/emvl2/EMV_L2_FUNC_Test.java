package com.welvimex.emvl2;

import static com.welvimex.emvl2.EMV_ERROR_VALUE.*;
import static com.welvimex.emvl2.EMV_TERMINAL.hex;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EMV_L2_FUNC_Test {
    @Rule public TemporaryFolder m_dir = new TemporaryFolder();
    EMV_TERMINAL m_terminal = new EMV_TERMINAL();
    EMV_L2_FUNC m_func;

    static final EMV_ENUM ENUM = EMV_EXAMPLE.ENUM;

    @Before public void start() throws Exception { m_func = EMV_EXAMPLE.start(m_terminal, m_dir.getRoot()); }

    int purchase(int arc) { return EMV_EXAMPLE.purchase(m_func, "000000002500", arc); }

    /** a purchase approved online, with one change to the card */
    int purchaseWith(int tag, String value) {
        byte[] old = m_terminal.m_card.put(tag, hex(value));
        int result = purchase(ENUM.EMV_ONLINE_APPROVED);
        m_terminal.m_card.put(tag, old);
        return result;
    }

    byte[] db(int tag) { return m_func.EmvDatabaseValueGet(tag); }

    @Test public void kernelsComeFromTheirConfigFiles() throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(new File(m_dir.getRoot(), "paywave.cfg").toPath()));
        assertEquals(2, m_func.EmvEpKernelCountGet());
        assertEquals(EMV_ENUM.KERNEL_EMV, m_func.EmvEpKernelIdGet(0));
        assertEquals(EMV_ENUM.KERNEL_PAYWAVE, m_func.EmvEpKernelIdGet(1));
        assertEquals("PayWave", m_func.EmvEpKernelNameGet(1));
        assertEquals(hex(sha, sha.length), m_func.EmvEpKernelChecksumGet(1));
        assertEquals(-1, m_func.EmvEpKernelIdGet(2));
    }

    @Test public void loadKernelTakesTheTypeFromTheIdAndRefusesBadInput() throws Exception {
        File domestic = m_dir.newFile(), noId = m_dir.newFile();
        Files.write(domestic.toPath(), hex("9F2A01C3"));
        Files.write(noId.toPath(), hex("9F350122"));
        assertTrue(m_func.EmvLoadKernel(new String[]{"Domestic"}, new String[]{domestic.getPath()}));
        assertEquals(0xC0, m_func.EmvEpKernelTypeGet(0));
        assertFalse(m_func.EmvLoadKernel(new String[]{"A", "B"}, new String[]{domestic.getPath()}));
        assertFalse(m_func.EmvLoadKernel(new String[]{"A"}, new String[]{domestic.getPath() + ".missing"}));
        assertFalse(m_func.EmvLoadKernel(new String[]{"A"}, new String[]{noId.getPath()}));
    }

    @Test public void kernelParametersAreLoadedSetAndReadBack() {
        byte[] id = new byte[1], param = new byte[64];
        int[] idLen = new int[1], len = new int[1];
        m_func.EmvLoadSysparam(EMV_EXAMPLE.ENUM.EMV_TERMINAL_READER);
        assertEquals(EMV_OK, m_func.EmvEpKernelParamGet(1, id, idLen, param, len));
        assertEquals(EMV_ENUM.KERNEL_PAYWAVE, id[0]);
        assertEquals("9F660436004000", hex(param, len[0]));
        assertEquals(EMV_OK, m_func.EmvEpKernelParamSet(EMV_ENUM.KERNEL_PAYWAVE, hex("9F6604B6004000"), 7));
        m_func.EmvEpKernelParamGet(1, id, idLen, param, len);
        assertEquals("9F6604B6004000", hex(param, len[0]));
        assertEquals(EMV_NO_MORE_DATA, m_func.EmvEpKernelParamGet(2, id, idLen, param, len));
    }

    @Test public void databaseKeepsTheLastValueOfATag() {
        m_func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x9F02, 2, hex("000000001000"), 6, false);
        m_func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x5F2A, 2, hex("0840"), 2, false);
        m_func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x9F02, 2, hex("000000002500"), 6, false);
        assertArrayEquals(hex("000000002500"), m_func.EmvDatabaseValueGet(0x9F02));
        assertArrayEquals(hex("9F0206000000002500"), m_func.EmvDatabaseValueGetEx(0x9F02));
        assertArrayEquals(hex("0840"), m_func.EmvDatabaseValueGet(0x5F2A));
        assertNull(m_func.EmvDatabaseValueGet(0x9F03));
    }

    @Test public void chipPurchaseGoesOnlineThenIsApproved() throws Exception {
        assertEquals(EMV_OK, purchase(ENUM.EMV_ONLINE_APPROVED));
        assertArrayEquals(hex("40"), db(0x9F27));
        assertArrayEquals(hex("0002"), db(0x9F36));
        byte[] cdol2 = EMV_TERMINAL.cat("00".getBytes(), db(0x9F37));
        assertArrayEquals(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(cdol2), 8), db(0x9F26));
        assertEquals(2, m_func.EmvGetCVM());
        assertArrayEquals(hex("020300"), db(0x9F34));
        assertArrayEquals(hex("9000"), m_func.EmvCmdStatusWordGet());
    }

    @Test public void cardFaultsStopThePurchase() {
        assertEquals(EMV_NO_APP_SUPPORTED, purchaseWith(0x84, "A0000000041010"));
        assertEquals(EMV_ODA_CAPK_NOT_FOUND, purchaseWith(0x8F, "99"));
        assertEquals(0x40, db(0x95)[0]);
        assertEquals(EMV_APPLICATION_EXPIRED, purchaseWith(0x5F24, "201231"));
        assertEquals(0x40, db(0x95)[1]);
        assertEquals(EMV_DECLIEND, purchaseWith(0x9F0E, "0000040000"));
        assertArrayEquals(hex("00"), db(0x9F27));
        assertNull(db(0x8A));
    }

    @Test public void callerCancelsOrDeclinesThePurchase() {
        assertEquals(EMV_DECLIEND, purchase(ENUM.EMV_ONLINE_DECLIEND));
        assertArrayEquals("05".getBytes(), db(0x8A));
        m_terminal.m_break = EMV_ENUM.BREAK_BY_CANCEL;
        assertEquals(EMV_CANCELED, purchase(ENUM.EMV_ONLINE_APPROVED));
    }
}
