/*
 * Holds an RSA public key as exponent and modulus byte arrays, each with a separate length. The
 * setters store the given array reference as is, so later changes to that array by the caller show
 * through. The lengths are kept independently and are not checked against the array sizes.
 */
package com.welvimex.emvl2;

public class EMV_PUBLIC_KEY_RSA {
    int m_exponents_len;
    byte[] m_exponents;
    int m_modules_len;
    byte[] m_modules;

    public byte[] getExponent(){
        return m_exponents;
    }
    public byte[] getModulus(){return m_modules; }
    public int getExponentLn(){
        return m_exponents_len;
    }
    public int getModulusLn(){return m_modules_len; }
    public void setExponent(byte[] Exponent){
        m_exponents = Exponent;
    }
    public void setExponentLn(int ExponentLn){
        m_exponents_len = ExponentLn;
    }
    public void setModulus(byte[] Modulus){
        m_modules = Modulus;
    }
    public void setModulusLn(int ModulusLn){
        m_modules_len = ModulusLn;
    }

}
