package com.welvimex.emvl2;

import java.io.File;
import java.nio.file.Files;
import java.util.function.IntSupplier;

/**
 * The library's example: a terminal app that runs the kernel's jobs through its callback, EMV_TERMINAL.
 */
public class EMV_EXAMPLE {
    static final EMV_ENUM ENUM = new EMV_ENUM();

    /** Starts the kernel: the terminal's callback and kernel parameters, then two kernels from config files written in dir */
    public static EMV_L2_FUNC start(EMV_TERMINAL terminal, File dir) throws Exception {
        EMV_L2_FUNC func = new EMV_L2_FUNC();
        EMV_L2_FUNC.EmvInit();
        func.EmvFwInit(terminal, false);
        func.EmvLoadSysparam(ENUM.EMV_TERMINAL_READER);
        String[] cfgs = {new File(dir, "emv.cfg").getPath(), new File(dir, "paywave.cfg").getPath()};
        Files.write(new File(cfgs[0]).toPath(), EMV_TERMINAL.hex("9F2A0100" + "9F350122"));
        Files.write(new File(cfgs[1]).toPath(), EMV_TERMINAL.hex("9F2A0103" + "9F660436004000"));
        func.EmvLoadKernel(new String[]{"EMVKernel", "PayWave"}, cfgs);
        return func;
    }

    /** A chip purchase of amount (12 BCD digits), completed with the online result arc: each step's result until one stops it */
    public static int purchase(EMV_L2_FUNC func, String amount, int arc) {
        boolean[] upload = new boolean[1];
        String[] names = {"pre-transaction", "application selection", "initiation", "reading", "data authentication", "restrictions",
            "cardholder verification", "risk management", "action analysis", "card action analysis", "completion"};
        IntSupplier[] steps = {() -> func.EmvEpPreTransaction(new byte[1], 0, false), func::EmvEpContactApplicationSelect,
            func::EmvEpContactInitiateApplication, func::EmvEpContactReadApplicationData, func::EmvEpContactDataAuthentcation,
            func::EmvEpContactProcessingRestricitions, func::EmvEpContactCardholderVerification, func::EmvEpContactTerminalRiskManagement,
            func::EmvEpContactTerminalActionAnalysis, () -> func.EmvEpContactCardActionAnalysis(upload),
            () -> func.EmvEpContactCompletion(arc, null, 0, EMV_TERMINAL.hex("11223344556677883030"), 10, null, 0, null, 0, new boolean[1])};
        func.EmvInitTransaction(false, false, EMV_ENUM.EMV_TRANS_PURCHASE);
        func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x9F02, 2, EMV_TERMINAL.hex(amount), 6, false);
        func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x5F2A, 2, EMV_TERMINAL.hex("0840"), 2, false);
        for (int i = 0; i < steps.length; i++) {
            int result = steps[i].getAsInt();
            System.out.println("  " + names[i] + ": " + result);
            if (result != EMV_ERROR_VALUE.EMV_OK && result != EMV_ERROR_VALUE.EMV_REQUIRE_ONLINE) return result;
        }
        return EMV_ERROR_VALUE.EMV_OK;
    }

    static String hex(byte[] b) { return b == null ? "none" : EMV_TERMINAL.hex(b, b.length); }

    public static void main(String[] args) throws Exception {
        EMV_L2_FUNC func = start(new EMV_TERMINAL(), Files.createTempDirectory("emvl2").toFile());
        System.out.println("Entry point " + func.EpVersionGet() + ", built " + func.EpVersionTimeGet());
        System.out.println(func.EmvEpKernelCountGet() + " kernels:");
        for (int i = 0; i < func.EmvEpKernelCountGet(); i++)
            System.out.printf("  ID %02X type %02X %s %s SHA-1 %s%n", func.EmvEpKernelIdGet(i), func.EmvEpKernelTypeGet(i),
                    func.EmvEpKernelNameGet(i), func.EmvEpKernelVersionGet(i), func.EmvEpKernelChecksumGet(i));
        byte[] id = new byte[1], param = new byte[1024];
        int[] idLen = new int[1], paramLen = new int[1];
        for (int i = 0; func.EmvEpKernelParamGet(i, id, idLen, param, paramLen) == EMV_ERROR_VALUE.EMV_OK; i++)
            System.out.printf("  kernel %02X parameters %s%n", id[0], EMV_TERMINAL.hex(param, paramLen[0]));
        func.EmvDatabaseValueSet(EMV_ENUM.KERNEL_EMV, 0x9F02, 2, EMV_TERMINAL.hex("000000002500"), 6, false);
        System.out.println("Amount 9F02: " + hex(func.EmvDatabaseValueGet(0x9F02)) + ", as TLV " + hex(func.EmvDatabaseValueGetEx(0x9F02)));
        System.out.println("Chip purchase of 25.00:");
        purchase(func, "000000002500", ENUM.EMV_ONLINE_APPROVED);
        System.out.println("  PAN " + hex(func.EmvDatabaseValueGet(0x5A)) + ", TVR " + hex(func.EmvDatabaseValueGet(0x95))
                + ", CVM results " + hex(func.EmvDatabaseValueGet(0x9F34)) + ", AC " + hex(func.EmvDatabaseValueGet(0x9F26))
                + ", status word " + hex(func.EmvCmdStatusWordGet()));
        EMV_L2_FUNC.EmvUnint();
    }
}
