/*
 * Holds the per-program settings as public fields: log level, language, PIN block, interface
 * handles, flags, parameter selectors and data-exchange indices. It implements Serializable, so
 * instances can be serialized.
 */
package com.welvimex.emvl2;

import java.io.Serializable;

public class EMV_PROGRAM implements Serializable {
    /**
     * Also read and written by get_log_level and set_log_level below, which reach the same field
     * as direct access.
     */
    public int m_log_level;
    public int m_language;
    public int m_pin_block_len;
    public byte[] m_pin_block;
    public int m_ct_ifd;
    public int m_cl_ifd;
    public int m_magstripe_ifd;
    public int m_pin_ifd;
    public boolean m_isSimulateTrasaction;
    public boolean m_apdu_log;
    public boolean m_trace_log;
    public boolean m_is_batch_captrue;
    public boolean m_auto_test;
    public int m_param_type;
    public int m_param_ifd;
    public int m_sys_param;
    public byte m_data_exchange_kernel_id;
    public int m_data_exchange_data_index;
    public int m_data_capture;
    // get log level
    public int get_log_level(){
        return m_log_level;
    }
    // set log level
    public void set_log_level(int logLevel){
        m_log_level=logLevel;
    }
}
