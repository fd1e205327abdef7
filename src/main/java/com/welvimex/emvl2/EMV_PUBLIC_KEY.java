package com.welvimex.emvl2;

/**
 * Holds either an RSA key object or SM2 key bytes, with the type kept separately in m_key_type.
 */
public class EMV_PUBLIC_KEY {
    int m_key_type;
    EMV_PUBLIC_KEY_RSA emv_public_key_rsa;
    public byte[] emv_public_key_sm2;
    int key_sm2_length;

    /**
     * get key type
     */
    public int getKeyType(){
        return m_key_type;
    }
    /**
     * set key type
     */
    public void setKeyType(int Type){
        m_key_type = Type;
    }

    /**
     * get public key (RSA)
     */
    public EMV_PUBLIC_KEY_RSA getPublicKeyRsa(){
        return emv_public_key_rsa;
    }
    /**
     * set public key (RSA), stored as a copy
     */
    public void setPublicKeyRsa(EMV_PUBLIC_KEY_RSA rsa){
        // A new RSA wrapper is built, so later field reassignment on rsa does not reach this key.
        // The byte arrays are shared, though, and a null rsa throws NullPointerException.
        emv_public_key_rsa = new EMV_PUBLIC_KEY_RSA();
        emv_public_key_rsa.setExponent(rsa.getExponent());
        emv_public_key_rsa.setExponentLn(rsa.getExponentLn());
        emv_public_key_rsa.setModulus(rsa.getModulus());
        emv_public_key_rsa.setModulusLn(rsa.getModulusLn());
    }

    /**
     * get public key (SM2)
     */
    public byte[] getPublicKeySM2(){
        return emv_public_key_sm2;
    }
    /**
     * set public key (SM2)
     */
    public void setPublicKeySM2(byte[] SM2){
        // Keeps the caller's array, not a copy. The length comes only from setPublicKeySM2Ln and
        // is not derived from the array.
        emv_public_key_sm2 = SM2;
    }

    public int getPublicKeySM2Ln(){
        return key_sm2_length;
    }
    public void setPublicKeySM2Ln(int length){
        key_sm2_length = length;
    }


}
