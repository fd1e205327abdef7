/* Stand-in for the maker's native EMV level 2 kernel (libEmvFw.so): the JNI side of
 * com.welvimex.emvl2.EMV_L2_FUNC. Each native does the plainest thing that its name says, over the
 * caller's EMV_L2_CallBack (card reader, PIN pad, screen, keys, terminal data); no RSA. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_welvimex_emvl2_EMV_1L2_1FUNC_##n
#define P "Lcom/welvimex/emvl2/EMV_PROGRAM;"
#define VER "1.0"
typedef unsigned char u8;

static JavaVM *vm;
static struct {                                   /* kept from EmvInit on */
    jobject cb, prog;
    int select, type, nker, nkp;
    struct { u8 id; char name[64], sum[41]; } ker[8];
    struct { u8 id, p[1024]; int len; } kp[8];
} s;
static struct {                                   /* the current transaction */
    u8 db[4096], cvm;
    int ndb;
} t;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *r) { vm = v; return JNI_VERSION_1_6; }
static JNIEnv *env(void) { JNIEnv *e; (*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6); return e; }

/* Java arrays: a new one of p[0..n); copies into a, up to its length; reads a, up to max */
static jbyteArray ba(const void *p, int n) {
    JNIEnv *e = env(); jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, p); return a;
}
static int out(jbyteArray a, const void *p, int n) {
    JNIEnv *e = env();
    if (!a || !p) return 0;
    if (n > (*e)->GetArrayLength(e, a)) n = (*e)->GetArrayLength(e, a);
    (*e)->SetByteArrayRegion(e, a, 0, n, p); return n;
}
static int in(jbyteArray a, void *p, int max) {
    JNIEnv *e = env();
    if (!a || max < 0) return 0;
    if (max > (*e)->GetArrayLength(e, a)) max = (*e)->GetArrayLength(e, a);
    (*e)->GetByteArrayRegion(e, a, 0, max, p); return max;
}
static void seti(jintArray a, int v) { JNIEnv *e = env(); if (a) (*e)->SetIntArrayRegion(e, a, 0, 1, &v); }
static int geti(jintArray a) { JNIEnv *e = env(); jint v; (*e)->GetIntArrayRegion(e, a, 0, 1, &v); return v; }

/* calls the callback's method n of signature sig, whose result is Z, I or V */
static jint call(const char *n, const char *sig, ...) {
    JNIEnv *e = env(); va_list a; jint r = 0; char k = strchr(sig, ')')[1]; jmethodID m;
    if (!s.cb) return 0;
    m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, s.cb), n, sig);
    va_start(a, sig);
    if (k == 'Z') r = (*e)->CallBooleanMethodV(e, s.cb, m, a);
    else if (k == 'I') r = (*e)->CallIntMethodV(e, s.cb, m, a);
    else (*e)->CallVoidMethodV(e, s.cb, m, a);
    va_end(a); return r;
}

/* BER-TLV: a tag, a header (0 when it overruns n), the value of a tag (deep: in templates too) */
static int tagOf(const u8 *p, int n, unsigned *t) {
    int i = 1; *t = p[0];
    if ((p[0] & 0x1F) == 0x1F) while (i < n && (*t = *t << 8 | p[i], p[i++] & 0x80));
    return i;
}
static int hdr(const u8 *p, int n, unsigned *t, int *l) {
    int i = tagOf(p, n, t), k;
    if (i >= n) return 0;
    *l = p[i++];
    if (*l & 0x80) for (k = *l & 0x7F, *l = 0; k-- && i < n; ) *l = *l << 8 | p[i++];
    return i + *l <= n ? i : 0;
}
static u8 *find(u8 *p, int n, unsigned tag, int *len, int deep) {
    unsigned x; int h, l; u8 *v;
    for (; n > 0 && (h = hdr(p, n, &x, &l)); p += h + l, n -= h + l) {
        if (x == tag) return *len = l, p + h;
        if (deep && *p & 0x20 && (v = find(p + h, l, tag, len, 1))) return v;
    }
    return 0;
}
/* writes tag, length and value to o (when o is given); returns their size */
static int enc(u8 *o, unsigned tag, const void *v, int len) {
    u8 b[8]; int n = 0, i;
    for (i = 24; i >= 0; i -= 8) if (tag >> i & 0xFF || n || !i) b[n++] = tag >> i;
    if (len > 255) b[n++] = 0x82, b[n++] = len >> 8; else if (len > 127) b[n++] = 0x81;
    b[n++] = len;
    if (o) memcpy(o, b, n), memcpy(o + n, v, len);
    return n + len;
}

/* the database: one TLV store, a tag once */
static u8 *get(unsigned tag, int *len) { u8 *v = find(t.db, t.ndb, tag, len, 0); if (!v) *len = 0; return v; }
static void set(unsigned tag, const void *v, int len) {
    int l, k; u8 *x = get(tag, &l);
    if (x) k = enc(0, tag, 0, l), x += l - k, memmove(x, x + k, t.db + t.ndb - x - k), t.ndb -= k;
    if (t.ndb + enc(0, tag, 0, len) <= sizeof t.db) t.ndb += enc(t.db + t.ndb, tag, v, len);
}

/* 1. Framework and kernels */
static void kpSet(u8 id, const void *p, int n) {
    int i = 0;
    while (i < s.nkp && s.kp[i].id != id) i++;
    if (i == 8 || n > sizeof s.kp[i].p) return;
    if (i == s.nkp) s.nkp++;
    s.kp[i].id = id; s.kp[i].len = n; memcpy(s.kp[i].p, p, n);
}
static int bad(int i) { return i < 0 || i >= s.nker; }

F(jboolean, EmvUnint)(JNIEnv *e, jclass c) {
    if (s.cb) (*e)->DeleteGlobalRef(e, s.cb), (*e)->DeleteGlobalRef(e, s.prog);
    s.cb = s.prog = 0; return 1;
}
F(jboolean, EmvInit)(JNIEnv *e, jclass c) {
    Java_com_welvimex_emvl2_EMV_1L2_1FUNC_EmvUnint(e, c);
    memset(&s, 0, sizeof s); memset(&t, 0, sizeof t); t.cvm = 0x1F; return 1;
}
F(jboolean, EmvFwInit)(JNIEnv *e, jobject o, jobject cb, jboolean pboc) {
    if (!cb) return 0;
    s.cb = (*e)->NewGlobalRef(e, cb);
    s.prog = (*e)->NewGlobalRef(e, (*e)->CallObjectMethod(e, cb,
        (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), "SetEMVProgram", "()" P)));
    return 1;
}
F(void, EmvLoadSysparam)(JNIEnv *e, jobject o, jint select) {
    u8 id, p[1024]; int i, n = call("cb_kernel_param_count_get", "(" P ")I", s.prog);
    jbyteArray jid = (*e)->NewByteArray(e, 1), jp = (*e)->NewByteArray(e, sizeof p); jintArray jl = (*e)->NewIntArray(e, 1);
    s.select = select;
    for (i = 0; i < n; i++)
        if (call("cb_kernel_param_get", "(" P "I[B[B[I)Z", s.prog, i, jid, jp, jl) && in(jid, &id, 1))
            kpSet(id, p, in(jp, p, geti(jl)));
}
F(jboolean, EmvLoadKernel)(JNIEnv *e, jobject o, jobjectArray libs, jobjectArray cfgs) {
    int i, n, l, k = (*e)->GetArrayLength(e, libs); u8 b[4096], md[20], *v; FILE *f; jstring j; const char *c;
    if (k != (*e)->GetArrayLength(e, cfgs) || k > 8) return 0;
    for (s.nker = 0; s.nker < k; s.nker++) {
        j = (*e)->GetObjectArrayElement(e, cfgs, s.nker); c = (*e)->GetStringUTFChars(e, j, 0);
        f = fopen(c, "rb"); (*e)->ReleaseStringUTFChars(e, j, c);
        if (!f) return 0;
        n = fread(b, 1, sizeof b, f); fclose(f);
        if (!(v = find(b, n, 0x9F2A, &l, 1)) || !l) return 0;
        s.ker[s.nker].id = v[0];
        j = (*e)->GetObjectArrayElement(e, libs, s.nker); c = (*e)->GetStringUTFChars(e, j, 0);
        snprintf(s.ker[s.nker].name, sizeof s.ker[0].name, "%s", c); (*e)->ReleaseStringUTFChars(e, j, c);
        EVP_Digest(b, n, md, 0, EVP_sha1(), 0);
        for (i = 0; i < 20; i++) sprintf(s.ker[s.nker].sum + 2 * i, "%02X", md[i]);
        kpSet(v[0], b, n);
    }
    return 1;
}
F(jint, EmvEpKernelCountGet)(JNIEnv *e, jobject o) { return s.nker; }
F(jint, EmvEpKernelIdGet)(JNIEnv *e, jobject o, jint i) { return bad(i) ? -1 : s.ker[i].id; }
F(jint, EmvEpKernelTypeGet)(JNIEnv *e, jobject o, jint i) { return bad(i) ? -1 : s.ker[i].id & 0xC0; }
F(jstring, EmvEpKernelNameGet)(JNIEnv *e, jobject o, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, s.ker[i].name); }
F(jstring, EmvEpKernelVersionGet)(JNIEnv *e, jobject o, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, VER); }
F(jstring, EmvEpKernelChecksumGet)(JNIEnv *e, jobject o, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, s.ker[i].sum); }
F(jstring, EpVersionGet)(JNIEnv *e, jobject o) { return (*e)->NewStringUTF(e, VER); }
F(jstring, EpVersionTimeGet)(JNIEnv *e, jobject o) { return (*e)->NewStringUTF(e, __DATE__ " " __TIME__); }
F(jint, EmvEpKernelParamSet)(JNIEnv *e, jobject o, jbyte id, jbyteArray p, jint n) {
    u8 b[1024]; kpSet(id, b, in(p, b, n)); return 0;
}
F(jint, EmvEpKernelParamGet)(JNIEnv *e, jobject o, jint i, jbyteArray k, jintArray kl, jbyteArray p, jintArray pl) {
    if (i < 0 || i >= s.nkp) return 503;                               /* EMV_NO_MORE_DATA */
    out(k, &s.kp[i].id, 1); seti(kl, 1); seti(pl, out(p, s.kp[i].p, s.kp[i].len)); return 0;
}

/* 2. Database */
F(jint, EmvDatabaseValueSet)(JNIEnv *e, jobject o, jbyte k, jint tag, jint tagLen, jbyteArray v, jint n, jboolean x) {
    u8 b[1024]; set(tag, b, in(v, b, n)); return 0;
}
F(jbyteArray, EmvDatabaseValueGet)(JNIEnv *e, jobject o, jint tag) { int n; u8 *v = get(tag, &n); return v ? ba(v, n) : 0; }
F(jbyteArray, EmvDatabaseValueGetEx)(JNIEnv *e, jobject o, jint tag) {
    int n, k; u8 *v = get(tag, &n);
    return v ? (k = enc(0, tag, 0, n), ba(v + n - k, k)) : 0;
}
