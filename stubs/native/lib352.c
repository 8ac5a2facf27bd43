/*
 * Stand-in for the native library 352 (System.loadLibrary("352")) behind
 * vng.com.gtsdk.core.helper.AI and vng.com.gtsdk.core.helper.nH, which cannot be had here.
 * It holds only the natives the code calls:
 *   AI.yml(String[])  - signs request parameters,
 *   AI.prt(String)    - returns the version it is given,
 *   nH.b(String[])    - signs values.
 * Signing is a plain MD5 (lower-case hex) over the given values joined as they are (UTF-8, no
 * separator; a null value counts as empty), the same as MD5 of the joined Java string. No secret
 * is mixed in and nothing is decoded.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint32_t state[4];
    uint64_t length;
    unsigned char buffer[64];
    size_t used;
} md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const unsigned char R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(md5_ctx *ctx, const unsigned char *p) {
    uint32_t m[16];
    uint32_t a = ctx->state[0], b = ctx->state[1], c = ctx->state[2], d = ctx->state[3];
    int i;
    for (i = 0; i < 16; i++) {
        m[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
             | ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    }
    for (i = 0; i < 64; i++) {
        uint32_t f, t;
        int g;
        if (i < 16) {
            f = (b & c) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & c);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ c ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = c ^ (b | ~d);
            g = (7 * i) % 16;
        }
        t = d;
        d = c;
        c = b;
        f = a + f + K[i] + m[g];
        b = b + ((f << R[i]) | (f >> (32 - R[i])));
        a = t;
    }
    ctx->state[0] += a;
    ctx->state[1] += b;
    ctx->state[2] += c;
    ctx->state[3] += d;
}

static void md5_init(md5_ctx *ctx) {
    ctx->state[0] = 0x67452301;
    ctx->state[1] = 0xefcdab89;
    ctx->state[2] = 0x98badcfe;
    ctx->state[3] = 0x10325476;
    ctx->length = 0;
    ctx->used = 0;
}

static void md5_update(md5_ctx *ctx, const unsigned char *data, size_t len) {
    ctx->length += len;
    while (len > 0) {
        size_t n = 64 - ctx->used;
        if (n > len) {
            n = len;
        }
        memcpy(ctx->buffer + ctx->used, data, n);
        ctx->used += n;
        data += n;
        len -= n;
        if (ctx->used == 64) {
            md5_block(ctx, ctx->buffer);
            ctx->used = 0;
        }
    }
}

static void md5_hex(md5_ctx *ctx, char out[33]) {
    static const char hex[] = "0123456789abcdef";
    unsigned char pad[72];
    uint64_t bits = ctx->length * 8;
    size_t padLen = (ctx->used < 56) ? (56 - ctx->used) : (120 - ctx->used);
    int i;
    memset(pad, 0, sizeof(pad));
    pad[0] = 0x80;
    for (i = 0; i < 8; i++) {
        pad[padLen + i] = (unsigned char) (bits >> (8 * i));
    }
    md5_update(ctx, pad, padLen + 8);
    for (i = 0; i < 16; i++) {
        unsigned char byte = (unsigned char) (ctx->state[i / 4] >> (8 * (i % 4)));
        out[i * 2] = hex[byte >> 4];
        out[i * 2 + 1] = hex[byte & 0x0f];
    }
    out[32] = '\0';
}

/* Feeds a Java string to the digest as standard UTF-8. */
static void md5_update_string(JNIEnv *env, md5_ctx *ctx, jstring value) {
    jsize len = (*env)->GetStringLength(env, value);
    const jchar *chars = (*env)->GetStringChars(env, value, NULL);
    jsize i;
    if (chars == NULL) {
        return;
    }
    for (i = 0; i < len; i++) {
        uint32_t cp = chars[i];
        unsigned char buf[4];
        size_t n;
        if (cp >= 0xd800 && cp <= 0xdbff && i + 1 < len && chars[i + 1] >= 0xdc00 && chars[i + 1] <= 0xdfff) {
            cp = 0x10000 + ((cp - 0xd800) << 10) + (chars[i + 1] - 0xdc00);
            i++;
        }
        if (cp >= 0xd800 && cp <= 0xdfff) {
            cp = '?';
        }
        if (cp < 0x80) {
            buf[0] = (unsigned char) cp;
            n = 1;
        } else if (cp < 0x800) {
            buf[0] = (unsigned char) (0xc0 | (cp >> 6));
            buf[1] = (unsigned char) (0x80 | (cp & 0x3f));
            n = 2;
        } else if (cp < 0x10000) {
            buf[0] = (unsigned char) (0xe0 | (cp >> 12));
            buf[1] = (unsigned char) (0x80 | ((cp >> 6) & 0x3f));
            buf[2] = (unsigned char) (0x80 | (cp & 0x3f));
            n = 3;
        } else {
            buf[0] = (unsigned char) (0xf0 | (cp >> 18));
            buf[1] = (unsigned char) (0x80 | ((cp >> 12) & 0x3f));
            buf[2] = (unsigned char) (0x80 | ((cp >> 6) & 0x3f));
            buf[3] = (unsigned char) (0x80 | (cp & 0x3f));
            n = 4;
        }
        md5_update(ctx, buf, n);
    }
    (*env)->ReleaseStringChars(env, value, chars);
}

/* MD5 (hex) over the array's strings joined with no separator. */
static jstring sign_values(JNIEnv *env, jobjectArray values) {
    md5_ctx ctx;
    char out[33];
    jsize count = (values != NULL) ? (*env)->GetArrayLength(env, values) : 0;
    jsize i;
    md5_init(&ctx);
    for (i = 0; i < count; i++) {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (value != NULL) {
            md5_update_string(env, &ctx, value);
            (*env)->DeleteLocalRef(env, value);
        }
    }
    md5_hex(&ctx, out);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_yml(JNIEnv *env, jclass cls, jobjectArray params) {
    return sign_values(env, params);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_prt(JNIEnv *env, jclass cls, jstring version) {
    return version;
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_nH_b(JNIEnv *env, jclass cls, jobjectArray values) {
    return sign_values(env, values);
}
