/* Stand-in for the maker's native EMV level 2 kernel (libEmvFw.so), the natives of com.welvimex.emvl2.EMV_L2_FUNC:
 * each does the plainest thing that its name says, over the caller's EMV_L2_CallBack. No RSA. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define F(r, n, ...) JNIEXPORT r JNICALL Java_com_welvimex_emvl2_EMV_1L2_1FUNC_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define PKG "com/welvimex/emvl2/"
#define P "L" PKG "EMV_PROGRAM;"
#define VER "1.0"
#define MIN(a, b) ((a) < (b) ? (a) : (b))
typedef unsigned char u8;
typedef struct { u8 aid[16], fci[256], par[1024], kid; int na, nf, np; } App; /* AID, FCI, terminal parameters */
/* Results are the numbers of EMV_ERROR_VALUE. */

static JavaVM *vm;
static struct { /* kept from EmvInit on */
	jobject cb, prog;
	int select, type, nker, nkp, ncomb, ntorn;
	struct { u8 id; char name[64], sum[41]; } ker[8];
	struct { u8 id, p[1024]; int len; } kp[8];
	App comb[8];
	struct { u8 k, d[256]; int len; } torn[8];
} s;
static struct { /* the current transaction */
	u8 db[4096], sw[2], cvm, force, ac, cl, kid, haskid;
	int ndb, ncand;
	App cand[8];
} t;
static u8 r[1024]; static int rl; /* the last card answer, without its status word */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *r) { vm = v; return JNI_VERSION_1_6; }
static JNIEnv *env(void) { JNIEnv *e; (*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6); return e; }

/* Java arrays: a new one of p[0..n); copies into a, up to its length; reads a, up to max and 1024 */
static jbyteArray ba(const void *p, int n) {
	JNIEnv *e = env(); jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, p); return a;
}
static int out(jbyteArray a, const void *p, int n) {
	JNIEnv *e = env();
	if (!a || !p) return 0;
	n = MIN(n, (*e)->GetArrayLength(e, a)); (*e)->SetByteArrayRegion(e, a, 0, n, p); return n;
}
static int in(jbyteArray a, void *p, int max) {
	JNIEnv *e = env();
	if (!a || max < 0) return 0;
	max = MIN(max, MIN(1024, (*e)->GetArrayLength(e, a))); (*e)->GetByteArrayRegion(e, a, 0, max, p); return max;
}
static void seti(jintArray a, int v) { JNIEnv *e = env(); if (a) (*e)->SetIntArrayRegion(e, a, 0, 1, &v); }
static void hexs(char *o, const u8 *p, int n) { while (n-- > 0) o += sprintf(o, "%02X", *p++); }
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
static int has(unsigned tag) { int n; return get(tag, &n) != 0; }
/* the first byte of tag's value in p[0..n), or d */
static int first(u8 *p, int n, unsigned tag, int d) { int l; u8 *v = find(p, n, tag, &l, 1); return v && l ? *v : d; }
/* card answers and parameters: their primitive data objects into the database */
static void parse(u8 *p, int n) {
	unsigned x; int h, l;
	for (; n > 0 && (h = hdr(p, n, &x, &l)); p += h + l, n -= h + l)
		if (*p & 0x20) parse(p + h, l); else set(x, p + h, l);
}
/* a DOL's next entry: its tag into x, its length returned */
static int dolNext(const u8 *d, int n, int *i, unsigned *x) { *i += tagOf(d + *i, n - *i, x); return *i < n ? d[(*i)++] : 0; }
/* the data of the DOL stored under tag, into o */
static int dol(unsigned tag, u8 *o) {
	int n, i = 0, k = 0, l, m; unsigned x; u8 *d = get(tag, &n), *v;
	while (i < n && (l = dolNext(d, n, &i, &x)) && k + l < 256)
		v = get(x, &m), memset(o + k, 0, l), memcpy(o + k, v, MIN(m, l)), k += l;
	return k;
}
static void bit(unsigned tag, int i, int m) { int n; u8 *v = get(tag, &n); if (n >= i) v[i - 1] |= m; }
static long num(const u8 *p, int n, int bcd) {
	long v = 0;
	for (; n-- > 0; p++) v = bcd ? v * 100 + (*p >> 4) * 10 + (*p & 15) : v << 8 | *p;
	return v;
}
static long val(unsigned tag, int bcd) { int n; u8 *p = get(tag, &n); return num(p, n, bcd); }

/* card commands, through the callback's reader; the answer into r */
static int apdu(const u8 *c, int n) {
	JNIEnv *e = env(); jbyteArray jr = (*e)->NewByteArray(e, sizeof r); jintArray jl = (*e)->NewIntArray(e, 1); int ok;
	if (s.type || t.cl) ok = !call("cb_cl_apdu_exchange", "(" P "[BI[B[I)I", s.prog, ba(c, n), n, jr, jl);
	else ok = call("cb_ct_apdu_exchange", "(" P "[BI[B[I)Z", s.prog, ba(c, n), n, jr, jl);
	rl = geti(jl);
	if (!ok || rl < 2 || rl > sizeof r) return rl = 0, 400;
	in(jr, r, rl); rl -= 2; memcpy(t.sw, r + rl, 2);
	return t.sw[0] == 0x90 && !t.sw[1] ? 0 : 203;
}
static int cmd(unsigned h, const void *d, int n) {
	u8 c[300] = {h >> 24, h >> 16, h >> 8, h}; int k = 4;
	if (n) c[k++] = n, memcpy(c + k, d, n), k += n;
	c[k++] = 0; return apdu(c, k);
}

/* Framework and kernels */
static void kpSet(u8 id, const void *p, int n) {
	int i = 0;
	while (i < s.nkp && s.kp[i].id != id) i++;
	if (i == 8 || n > sizeof s.kp[i].p) return;
	if (i == s.nkp) s.nkp++;
	s.kp[i].id = id; s.kp[i].len = n; memcpy(s.kp[i].p, p, n);
}
static int bad(int i) { return i < 0 || i >= s.nker; }

F(jboolean, EmvUnint) {
	if (s.cb) (*e)->DeleteGlobalRef(e, s.cb), (*e)->DeleteGlobalRef(e, s.prog);
	s.cb = s.prog = 0; return 1;
}
F(jboolean, EmvInit) {
	Java_com_welvimex_emvl2_EMV_1L2_1FUNC_EmvUnint(e, o);
	memset(&s, 0, sizeof s); memset(&t, 0, sizeof t); t.cvm = 0x1F; return 1;
}
F(jboolean, EmvFwInit, jobject cb, jboolean pboc) {
	if (!cb) return 0;
	s.cb = (*e)->NewGlobalRef(e, cb);
	s.prog = (*e)->NewGlobalRef(e, (*e)->CallObjectMethod(e, cb,
		(*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), "SetEMVProgram", "()" P)));
	return 1;
}
F(void, EmvLoadSysparam, jint select) {
	u8 id, p[1024]; int i, n = call("cb_kernel_param_count_get", "(" P ")I", s.prog);
	jbyteArray jid = (*e)->NewByteArray(e, 1), jp = (*e)->NewByteArray(e, sizeof p); jintArray jl = (*e)->NewIntArray(e, 1);
	s.select = select;
	for (i = 0; i < n; i++)
		if (call("cb_kernel_param_get", "(" P "I[B[B[I)Z", s.prog, i, jid, jp, jl) && in(jid, &id, 1))
			kpSet(id, p, in(jp, p, geti(jl)));
}
F(jboolean, EmvLoadKernel, jobjectArray libs, jobjectArray cfgs) {
	int n, id, k = (*e)->GetArrayLength(e, libs); u8 b[4096], md[20]; FILE *f; jstring j; const char *c;
	if (k != (*e)->GetArrayLength(e, cfgs) || k > 8) return 0;
	for (s.nker = 0; s.nker < k; s.nker++) {
		j = (*e)->GetObjectArrayElement(e, cfgs, s.nker); c = (*e)->GetStringUTFChars(e, j, 0);
		f = fopen(c, "rb"); (*e)->ReleaseStringUTFChars(e, j, c);
		if (!f) return 0;
		n = fread(b, 1, sizeof b, f); fclose(f);
		if ((id = first(b, n, 0x9F2A, -1)) < 0) return 0;
		s.ker[s.nker].id = id;
		j = (*e)->GetObjectArrayElement(e, libs, s.nker); c = (*e)->GetStringUTFChars(e, j, 0);
		snprintf(s.ker[s.nker].name, sizeof s.ker[0].name, "%s", c); (*e)->ReleaseStringUTFChars(e, j, c);
		EVP_Digest(b, n, md, 0, EVP_sha1(), 0);
		hexs(s.ker[s.nker].sum, md, 20);
		kpSet(id, b, n);
	}
	return 1;
}
F(jint, EmvEpKernelCountGet) { return s.nker; }
F(jint, EmvEpKernelIdGet, jint i) { return bad(i) ? -1 : s.ker[i].id; }
F(jint, EmvEpKernelTypeGet, jint i) { return bad(i) ? -1 : s.ker[i].id & 0xC0; }
F(jstring, EmvEpKernelNameGet, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, s.ker[i].name); }
F(jstring, EmvEpKernelVersionGet, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, VER); }
F(jstring, EmvEpKernelChecksumGet, jint i) { return bad(i) ? 0 : (*e)->NewStringUTF(e, s.ker[i].sum); }
F(jstring, EpVersionGet) { return (*e)->NewStringUTF(e, VER); }
F(jstring, EpVersionTimeGet) { return (*e)->NewStringUTF(e, __DATE__ " " __TIME__); }
F(jint, EmvEpKernelParamSet, jbyte id, jbyteArray p, jint n) {
	u8 b[1024]; kpSet(id, b, in(p, b, n)); return 0;
}
F(jint, EmvEpKernelParamGet, jint i, jbyteArray k, jintArray kl, jbyteArray p, jintArray pl) {
	if (i < 0 || i >= s.nkp) return 503; /* NO_MORE_DATA */
	out(k, &s.kp[i].id, 1); seti(kl, 1); seti(pl, out(p, s.kp[i].p, s.kp[i].len)); return 0;
}

/* Database */
F(jint, EmvDatabaseValueSet, jbyte k, jint tag, jint tagLen, jbyteArray v, jint n, jboolean x) {
	u8 b[1024]; set(tag, b, in(v, b, n)); return 0;
}
F(jbyteArray, EmvDatabaseValueGet, jint tag) { int n; u8 *v = get(tag, &n); return v ? ba(v, n) : 0; }
F(jbyteArray, EmvDatabaseValueGetEx, jint tag) {
	int n, k; u8 *v = get(tag, &n);
	return v ? (k = enc(0, tag, 0, n), ba(v + n - k, k)) : 0;
}

/* Contact transaction */
static void bcd(u8 *o, const char *a, int n) { for (; n > 0; n -= 2, a += 2) *o++ = (a[0] - '0') << 4 | (a[1] - '0'); }
F(jint, EmvCmdCardTypeSet, jint type) { s.type = type != 0; return 0; }
F(void, EmvInitTransaction, jboolean isSimulate, jboolean isCapture, jbyte type) {
	char d[16] = ""; u8 b[8] = {0}; jbyteArray a = (*e)->NewByteArray(e, 14);
	memset(&t, 0, sizeof t); t.cvm = 0x1F;
	set(0x9C, &type, 1);
	call("cb_sys_current_time_get", "(" P "[B)V", s.prog, a); in(a, d, 14);
	bcd(b, d + 2, 6); set(0x9A, b, 3); bcd(b, d + 8, 6); set(0x9F21, b, 3);
	sprintf(d, "%08d", call("cb_sys_transacaction_seq_number_get", "(" P ")I", s.prog) % 100000000);
	bcd(b, d, 8); set(0x9F41, b, 4);
	RAND_bytes(b, 4); set(0x9F37, b, 4); memset(b, 0, 5); set(0x95, b, 5); set(0x9B, b, 2);
}
F(jint, EmvEpPreTransaction, jbyteArray force, jint slot, jboolean fallBack) {
	switch (call("cb_sys_break_detect", "(" P ")I", s.prog)) { case 3: return 100; case 1: return 128; case 2: return 129; } /* INTERRUPT_BY_ */
	t.force = val(0x9F02, 1) >= val(0x9F1B, 0); out(force, &t.force, 1); return 0;
}
/* the terminal's AIDs into a (kernel ID 9F2A of their parameters); with select, only those that the card answers */
static int aids(App *a, int select) {
	JNIEnv *e = env(); jbyteArray p = (*e)->NewByteArray(e, sizeof a->par); jintArray l = (*e)->NewIntArray(e, 1); u8 *v;
	int i, k = 0, n = call("cb_app_param_count_get", "(" P ")I", s.prog);
	for (i = 0; i < n && k < 8; i++) {
		if (!call("cb_app_param_get", "(" P "I[B[B[B[I[Z[B[I)Z", s.prog, i, (*e)->NewByteArray(e, 16), (*e)->NewByteArray(e, 64),
			p, l, (*e)->NewBooleanArray(e, 1), (*e)->NewByteArray(e, 64), (*e)->NewIntArray(e, 1))) continue;
		a[k].np = in(p, a[k].par, geti(l));
		if (!(v = find(a[k].par, a[k].np, 0x9F06, &a[k].na, 1)) || a[k].na > 16) continue;
		memcpy(a[k].aid, v, a[k].na);
		a[k].kid = first(a[k].par, a[k].np, 0x9F2A, 0);
		if (!select) k++;
		else if (!cmd(0x00A40400, a[k].aid, a[k].na)) a[k].nf = MIN(rl, 256), memcpy(a[k].fci, r, a[k].nf), k++;
	}
	return k;
}
F(jint, EmvEpContactBuildCandidatelist, jboolean result, jboolean bClssFNo) {
	return (t.ncand = aids(t.cand, 1)) ? 0 : 103;
}
static int sel(App *a) {
	int k = cmd(0x00A40400, a->aid, a->na);
	if (!k) parse(r, rl), parse(a->par, a->np);
	return k;
}
F(jint, EmvEpContactApplicationSelect) {
	int i, p, b = 17; App *a = 0;
	if (!t.ncand && !(t.ncand = aids(t.cand, 1))) return 103;
	for (i = 0; i < t.ncand; i++) {
		if ((p = first(t.cand[i].fci, t.cand[i].nf, 0x87, 0) & 15 ?: 16) < b) a = &t.cand[i], b = p;
	}
	return sel(a);
}
static int gpo(void) {
	u8 d[260] = {0x83}; unsigned x; int k, h, l;
	d[1] = dol(0x9F38, d + 2);
	if ((k = cmd(0x80A80000, d, d[1] + 2))) return k;
	if (*r == 0x80 && (h = hdr(r, rl, &x, &l)) && l >= 2) set(0x82, r + h, 2), set(0x94, r + h + 2, l - 2);
	else parse(r, rl);
	return 0;
}
F(jint, EmvEpContactInitiateApplication) { return gpo() ?: has(0x82) && has(0x94) ? 0 : 207; }
static int records(void) {
	int n, i, j, k; u8 afl[256], *v = get(0x94, &n);
	memcpy(afl, v, n = MIN(n, 256));
	for (i = 0; i + 3 < n; i += 4)
		for (j = afl[i + 1]; j <= afl[i + 2]; j++)
			if ((k = cmd(0x00B20004 | j << 8 | (afl[i] & 0xF8), 0, 0))) return k; else parse(r, rl);
	return 0;
}
F(jint, EmvEpContactReadApplicationData) { return records() ?: has(0x5A) && has(0x5F24) && has(0x8C) ? 0 : 207; }
F(jint, EmvEpContactDataAuthentcation) {
	int n, aip = first(t.db, t.ndb, 0x82, 0), m = aip & 1 ? 4 : aip & 0x20 ? 8 : aip & 0x40 ? 0x40 : 0; u8 *v, rid[5] = {0};
	jobjectArray keys; jobject k = 0, rsa = 0;
	if (!m) return bit(0x95, 1, 0x80), 0;
	v = get(0x9F06, &n); memcpy(rid, v, MIN(n, 5));
	keys = (*e)->NewObjectArray(e, 1, (*e)->FindClass(e, PKG "EMV_PUBLIC_KEY"), 0);
	if (call("cb_capk_get", "(" P "[BBB[L" PKG "EMV_PUBLIC_KEY;)Z", s.prog, ba(rid, 5), (jbyte)first(t.db, t.ndb, 0x8F, 0), 0, keys)
		&& (k = (*e)->GetObjectArrayElement(e, keys, 0)))
		rsa = (*e)->CallObjectMethod(e, k, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, k), "getPublicKeyRsa", "()L" PKG "EMV_PUBLIC_KEY_RSA;"));
	if (!k) return bit(0x95, 1, m), 300;
	if (!get(0x90, &n) || !rsa || n != (*e)->CallIntMethod(e, rsa, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, rsa), "getModulusLn", "()I")))
		return bit(0x95, 1, m), 306;
	bit(0x9B, 1, 0x80); return 0;
}
F(jint, EmvEpContactProcessingRestricitions) {
	int n, m; u8 *x = get(0x5F24, &n), *d = get(0x9A, &m);
	if (n == 3 && m == 3 && memcmp(x, d, 3) < 0) return bit(0x95, 2, 0x40), 307;
	return 0;
}
F(jint, EmvEpContactCardholderVerification) {
	int n, i, k; u8 c[3] = {0x3F, 0, 0}, pin[8], *v = get(0x8E, &n); char pan[24] = ""; jboolean b;
	jbooleanArray by = (*e)->NewBooleanArray(e, 1); jbyteArray pb = (*e)->NewByteArray(e, 8);
	for (i = 8; i + 1 < n; i += 2) if ((k = v[i] & 0x3F) == 2 || k == 0x1E || k == 0x1F) { c[0] = k; c[1] = v[i + 1]; break; }
	if (c[0] == 2) {
		v = get(0x5A, &n); hexs(pan, v, MIN(n, 10));
		pan[strcspn(pan, "F")] = 0;
		if (!call("cb_ped_online_pin_get", "(" P "Ljava/lang/String;[Z[B)Z", s.prog, (*e)->NewStringUTF(e, pan), by, pb)) return 100;
		(*e)->GetBooleanArrayRegion(e, by, 0, 1, &b);
		if (b) c[2] = 1, bit(0x95, 3, 0x80);
		else set(0x99, pin, in(pb, pin, 8)), bit(0x95, 3, 4);
	} else if (c[0] == 0x1F) c[2] = 2;
	t.cvm = c[0]; set(0x9F34, c, 3); bit(0x9B, 1, 0x40); return 0;
}
F(jint, EmvEpContactTerminalRiskManagement) {
	int n, m; u8 *p = get(0x5A, &n), *q; jbyteArray pan = ba(p, n);
	q = get(0x5F34, &m);
	if (val(0x9F02, 1) >= val(0x9F1B, 0)) bit(0x95, 4, 0x80);
	if (call("cb_exception_file_check", "(" P "[BI[BI)Z", s.prog, pan, n, ba(q, m), m)) bit(0x95, 1, 0x10);
	bit(0x9B, 1, 8); return 0;
}
/* a TVR bit that the action code under tag also has */
static int hit(unsigned tag) {
	int n, m, i; u8 *a = get(tag, &n), *w = get(0x95, &m);
	for (i = 0; i < n && i < m; i++) if (a[i] & w[i]) return 1;
	return 0;
}
static void taa(void) { t.ac = hit(0x9F0E) || hit(0xDF8121) ? 0 : hit(0x9F0F) || hit(0xDF8122) || t.force ? 0x80 : 0x40; }
F(jint, EmvEpContactTerminalActionAnalysis) { taa(); return 0; }
/* the result of the card's CID 9F27 */
static int cid(void) { int c = first(t.db, t.ndb, 0x9F27, 0) & 0xC0; return c == 0x40 ? 0 : c == 0x80 ? 107 : 106; }
/* GENERATE AC asking for p1, with the data of the DOL under tag; then the result of the card's CID */
static int gac(int p1, unsigned tag) {
	u8 d[256]; int k = cmd(0x80AE0000 | p1 << 8, d, dol(tag, d));
	if (k) return k;
	parse(r, rl); bit(0x9B, 1, 0x20); return cid();
}
F(jint, EmvEpContactCardActionAnalysis, jbooleanArray upload) {
	int k = gac(t.ac, 0x8C); jboolean y = 1;
	if (k == 107) (*e)->SetBooleanArrayRegion(e, upload, 0, 1, &y);
	return k;
}
/* sends each Issuer Script Command 86 of the script templates p[0..n) */
static void scripts(u8 *p, int n) {
	unsigned x; int h, l, i, g, m;
	for (; n > 0 && (h = hdr(p, n, &x, &l)); p += h + l, n -= h + l)
		for (i = 0; i < l && (g = hdr(p + h + i, l - i, &x, &m)); i += g + m) if (x == 0x86) apdu(p + h + i + g, m);
}
F(jint, EmvEpContactCompletion, jint arc, jbyteArray iad, jint iadLen, jbyteArray ia, jint iaLen,
		jbyteArray s1, jint n1, jbyteArray s2, jint n2, jbooleanArray cdcvm) {
	u8 b[1024]; int k;
	set(0x8A, arc == 0 ? "00" : arc == 1 ? "05" : "Z3", 2);
	if (iaLen > 0) set(0x91, b, in(ia, b, iaLen));
	scripts(b, in(s1, b, n1));
	k = gac(arc ? 0 : 0x40, 0x8D);
	scripts(b, in(s2, b, n2));
	return k ? 106 : 0;
}
F(jbyteArray, EmvCmdStatusWordGet) { return ba(t.sw, 2); }
F(jbyte, EmvGetCVM) { return t.cvm; }

/* Contactless transaction */
static void ui(int msg) {
	JNIEnv *e = env(); jclass c = (*e)->FindClass(e, PKG "EMV_UI_REQUEST_DATA"); jobject d = (*e)->AllocObject(e, c); int n, m;
	u8 *a = get(0x9F02, &n), *y = get(0x5F2A, &m);
	(*e)->SetByteField(e, d, (*e)->GetFieldID(e, c, "m_message_identifier", "B"), msg);
	(*e)->SetByteField(e, d, (*e)->GetFieldID(e, c, "m_status", "B"), 4); /* CARD_READ_SUCCESSFULLY */
	(*e)->SetByteField(e, d, (*e)->GetFieldID(e, c, "m_value_qualifier", "B"), 0x10); /* AMOUNT */
	(*e)->SetObjectField(e, d, (*e)->GetFieldID(e, c, "m_amount", "[B"), ba(a, n));
	(*e)->SetObjectField(e, d, (*e)->GetFieldID(e, c, "m_currency_code", "[B"), ba(y, m));
	call("cb_user_request_interface_send", "(" P "BL" PKG "EMV_UI_REQUEST_DATA;)V", s.prog, msg, d);
}
F(jint, EmvEpContactlessBuildCombination) { return (s.ncomb = aids(s.comb, 0)) ? 0 : 103; }
F(jint, EmvEpContactlessTransaction, jboolean bClssFNo) {
	int k, n = 0, l, m, i, h; unsigned x; u8 *p, *a; App *c = 0;
	t.cl = 1;
	if ((k = cmd(0x00A40400, "2PAY.SYS.DDF01", 14))) return k;
	for (p = find(r, rl, 0xBF0C, &n, 1); !c && n > 0 && (h = hdr(p, n, &x, &l)); p += h + l, n -= h + l)
		for (i = 0; x == 0x61 && (a = find(p + h, l, 0x4F, &m, 0)) && i < s.ncomb; i++)
			if (s.comb[i].na == m && !memcmp(s.comb[i].aid, a, m)) {
				c = &s.comb[i]; t.kid = first(p + h, l, 0x9F2A, c->kid); t.haskid = 1; break;
			}
	if (!c) return 103;
	if ((k = sel(c)) || (k = gpo()) || (k = records())) return k;
	if (!has(0x9F27)) taa(), k = gac(t.ac, 0x8C);
	else k = cid();
	if (k == 0 || k == 106 || k == 107) ui(!k ? 0x03 : k == 107 ? 0x1B : 0x07); /* APPROVED, AUTHORISONG_PLEASE_WAIT, DECLIEND */
	return k;
}
F(jint, EmvEpCurrentKernelIdGet, jbyteArray id) { return t.haskid ? out(id, &t.kid, 1), 0 : 313; }
F(jint, EmvEpContactlessTransactionCompletion, jint arc, jbyteArray label, jint nl, jbyteArray act, jint na,
		jbyteArray arqc, jint nq, jbyteArray tc, jint nt) {
	int n; u8 *v = get(0x50, &n);
	out(label, v, MIN(n, nl)); v = get(0x9F26, &n); out(arqc, v, MIN(n, nq));
	ui(arc ? 0x07 : 0x03); return arc ? 106 : 0;
}

/* Torn records */
F(jint, EmvEpContactlessTornAdd, jint k, jbyteArray d, jint n) {
	if (s.ntorn == 8) return 504; /* MEMORY_OVERFLOW */
	s.torn[s.ntorn].k = k; s.torn[s.ntorn].len = in(d, s.torn[s.ntorn].d, MIN(n, 256)); s.ntorn++; return 0;
}
F(jint, EmvEpContactlessTornClean, jboolean all) {
	int i, k = 0;
	for (i = 0; i < s.ntorn; i++)
		if (!call("cb_torn_record_send", "(" P "BII[BI)Z", s.prog, (jbyte)s.torn[i].k, 0, i, ba(s.torn[i].d, s.torn[i].len), s.torn[i].len) && !all)
			s.torn[k++] = s.torn[i];
	return s.ntorn = k;
}

/* Card log and balance */
static int selIdx(int i) { return i < 0 || i >= t.ncand ? 508 /* PARAM_ERROR */ : cmd(0x00A40400, t.cand[i].aid, t.cand[i].na); }
static void logFormat(void) { if (!cmd(0x80CA9F4F, 0, 0)) parse(r, rl); }
F(jint, EmvEpContactReadLog, jint i, jbyteArray log) {
	u8 b[4096], le[2], *v; int k, n = 0, j, l;
	if ((k = selIdx(i))) return k;
	if (!(v = find(r, rl, 0x9F4D, &l, 1)) || l < 2) return 313;
	memcpy(le, v, 2); logFormat();
	for (j = 1; j <= le[1] && !cmd(0x00B20004 | j << 8 | le[0] << 3, 0, 0); j++)
		if (n + rl <= sizeof b) memcpy(b + n, r, rl), n += rl;
	out(log, b, n); return j - 1;
}
F(jint, EmvEpContactReadRecordLog, jboolean isVisaLog, jbyte sfi, jbyte rec, jbyteArray pan, jint np, jbyteArray ac, jintArray amt) {
	int k, n, i = 0, at = 0, l; unsigned x; u8 *f;
	if (!has(0x9F4F)) logFormat();
	if ((k = cmd(0x00B20004 | (u8)rec << 8 | (u8)sfi << 3, 0, 0))) return k;
	for (f = get(0x9F4F, &n); i < n && (l = dolNext(f, n, &i, &x)) && at + l <= rl; at += l) {
		if (x == 0x9F02) seti(amt, num(r + at, l, 1));
		if (x == 0x5A) out(pan, r + at, MIN(l, np));
		if (x == 0x9F26) out(ac, r + at, l);
	}
	return 0;
}
F(jint, EmvEpContactReadLogInfo, jint kernel, jint i, jbyteArray pan, jbyteArray ac, jbyteArray dateTime, jintArray amt) {
	int n; u8 *v = get(0x9F26, &n), b[6] = {0};
	if (!v) return 313;
	out(ac, v, n); v = get(0x5A, &n); out(pan, v, n);
	v = get(0x9A, &n); memcpy(b, v, MIN(n, 3)); v = get(0x9F21, &n); memcpy(b + 3, v, MIN(n, 3)); out(dateTime, b, 6);
	seti(amt, val(0x9F02, 1)); return 0;
}
F(jint, EmvEpContactReadAmount, jint kernel, jboolean auth, jint i, jbyteArray amount) {
	int k = selIdx(i), n; u8 *v;
	if (k) return k;
	if (cmd(0x80CA9F79, 0, 0) || !(v = find(r, rl, 0x9F79, &n, 1))) return 313;
	out(amount, v, n); return 0;
}
