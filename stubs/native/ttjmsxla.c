/*
 * Stand-in for the ZensaVik native XLA library (ttjmsxla), which cannot be
 * had here. It holds no logic: every native method that the library calls
 * forwards to the static Java method of the same name in
 * com.zensavik.dataserver.jmsxla.XlaHost (stubs/java), the receiver first
 * for instance natives. Exceptions thrown there reach the caller as they are.
 */
#include <jni.h>

#define PKG "com/zensavik/dataserver/jmsxla/"
#define XS "L" PKG "XlaSubscriber;"
#define BB "Ljava/nio/ByteBuffer;"
#define STR "Ljava/lang/String;"

static jclass host(JNIEnv *env) {
    static jclass cls = NULL;
    if (cls == NULL) {
        jclass local = (*env)->FindClass(env, PKG "XlaHost");
        if (local == NULL)
            return NULL;
        cls = (jclass) (*env)->NewGlobalRef(env, local);
    }
    return cls;
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    jclass cls = host(env);
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

/* Call the host method NAME with signature SIG and the given arguments. */
#define CALL(KIND, NAME, SIG, ...) \
    jmethodID m = method(env, NAME, SIG); \
    if (m == NULL) return (KIND) 0; \
    return (KIND) (*env)->CallStatic##KIND##MethodA(env, host(env), m, (jvalue[]) { __VA_ARGS__ })
#define CALLV(NAME, SIG, ...) \
    jmethodID m = method(env, NAME, SIG); \
    if (m == NULL) return; \
    (*env)->CallStaticVoidMethodA(env, host(env), m, (jvalue[]) { __VA_ARGS__ })

typedef jobject Object;
typedef jint Int;
typedef jlong Long;
typedef jboolean Boolean;

#define XLA(NAME) JNICALL Java_com_zensavik_dataserver_jmsxla_XlaSubscriber_##NAME
#define TDS(NAME) JNICALL Java_com_zensavik_dataserver_jmsxla_TargetDataStoreImpl_##NAME

JNIEXPORT void XLA(initIDs)(JNIEnv *env, jclass c) { CALLV("initIDs", "()V", {0}); }
JNIEXPORT jobject XLA(initBuffer)(JNIEnv *env, jobject s) { CALL(Object, "initBuffer", "(" XS ")" BB, {.l = s}); }
JNIEXPORT void XLA(waitAndProcessEvents)(JNIEnv *env, jobject s) { CALLV("waitAndProcessEvents", "(" XS ")V", {.l = s}); }
JNIEXPORT void XLA(doExit)(JNIEnv *env, jobject s, jobject t) { CALLV("doExit", "(" XS "Ljava/lang/Thread;)V", {.l = s}, {.l = t}); }
JNIEXPORT void XLA(doClose)(JNIEnv *env, jobject s, jboolean d) { CALLV("doClose", "(" XS "Z)V", {.l = s}, {.z = d}); }
JNIEXPORT void XLA(doGetXlaUpdates)(JNIEnv *env, jobject s, jlong ms) { CALLV("doGetXlaUpdates", "(" XS "J)V", {.l = s}, {.j = ms}); }
JNIEXPORT void XLA(doStart)(JNIEnv *env, jobject s) { CALLV("doStart", "(" XS ")V", {.l = s}); }
JNIEXPORT void XLA(doStop)(JNIEnv *env, jobject s) { CALLV("doStop", "(" XS ")V", {.l = s}); }
JNIEXPORT jobject XLA(getMetadata)(JNIEnv *env, jobject s, jobject b) { CALL(Object, "getMetadata", "(" XS BB ")L" PKG "XlaMetadata;", {.l = s}, {.l = b}); }
JNIEXPORT void XLA(doTableUnsubscribe)(JNIEnv *env, jobject s, jstring n) { CALLV("doTableUnsubscribe", "(" XS STR ")V", {.l = s}, {.l = n}); }
JNIEXPORT jint XLA(ttXlaUpdateDescSize)(JNIEnv *env, jclass c) { CALL(Int, "ttXlaUpdateDescSize", "()I", {0}); }
JNIEXPORT jint XLA(ttXlaTblDescSize)(JNIEnv *env, jclass c) { CALL(Int, "ttXlaTblDescSize", "()I", {0}); }
JNIEXPORT jint XLA(ttXlaColDescSize)(JNIEnv *env, jclass c) { CALL(Int, "ttXlaColDescSize", "()I", {0}); }
JNIEXPORT void XLA(doAcknowledge)(JNIEnv *env, jobject s, jobject b) { CALLV("doAcknowledge", "(" XS BB ")V", {.l = s}, {.l = b}); }
JNIEXPORT jstring XLA(getTableName)(JNIEnv *env, jobject s, jlong sys, jlong user) { CALL(Object, "getTableName", "(" XS "JJ)" STR, {.l = s}, {.j = sys}, {.j = user}); }
JNIEXPORT jstring XLA(getTableOwner)(JNIEnv *env, jobject s, jlong sys, jlong user) { CALL(Object, "getTableOwner", "(" XS "JJ)" STR, {.l = s}, {.j = sys}, {.j = user}); }
JNIEXPORT jstring XLA(convertNumberToString)(JNIEnv *env, jobject s, jobject b) { CALL(Object, "convertNumberToString", "(" XS BB ")" STR, {.l = s}, {.l = b}); }
JNIEXPORT void XLA(ttXlaOraDateToODBCTimeStamp)(JNIEnv *env, jclass c, jobject b, jintArray ts) { CALLV("ttXlaOraDateToODBCTimeStamp", "(" BB "[I)V", {.l = b}, {.l = ts}); }
JNIEXPORT void XLA(ttXlaOraTimeStampToODBCTimeStamp)(JNIEnv *env, jclass c, jobject b, jintArray ts) { CALLV("ttXlaOraTimeStampToODBCTimeStamp", "(" BB "[I)V", {.l = b}, {.l = ts}); }
JNIEXPORT jstring XLA(getFullDotProdVer)(JNIEnv *env, jclass c) { CALL(Object, "getFullDotProdVer", "()" STR, {0}); }

JNIEXPORT void JNICALL Java_com_zensavik_dataserver_jmsxla_XlaTblDesc_free(JNIEnv *env, jobject d) { CALLV("free", "(L" PKG "XlaTblDesc;)V", {.l = d}); }

JNIEXPORT jint TDS(xlaApply)(JNIEnv *env, jclass c, jbyteArray d, jlong h, jboolean ac, jboolean cc) { CALL(Int, "xlaApply", "([BJZZ)I", {.l = d}, {.j = h}, {.z = ac}, {.z = cc}); }
JNIEXPORT jint TDS(xlaCommit)(JNIEnv *env, jclass c, jlong h) { CALL(Int, "xlaCommit", "(J)I", {.j = h}); }
JNIEXPORT jint TDS(xlaRollBack)(JNIEnv *env, jclass c, jlong h) { CALL(Int, "xlaRollBack", "(J)I", {.j = h}); }
JNIEXPORT jlong TDS(xlaInit)(JNIEnv *env, jclass c, jstring cs) { CALL(Long, "xlaInit", "(" STR ")J", {.l = cs}); }
JNIEXPORT void TDS(xlaClose)(JNIEnv *env, jclass c, jlong h) { CALLV("xlaClose", "(J)V", {.j = h}); }
JNIEXPORT jboolean TDS(isDataStoreValid)(JNIEnv *env, jclass c, jlong h) { CALL(Boolean, "isDataStoreValid", "(J)Z", {.j = h}); }
