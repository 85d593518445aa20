/* Plain stand-in for libwrap, the game's native engine and renderer, which is not rebuilt here.
 * It implements only the natives glRenderer calls, and writes each call with its arguments to
 * stderr (stdout is surefire's channel), so a run shows what the game was handed. */
#include <jni.h>
#include <stdio.h>

#define XY(name) JNIEXPORT void JNICALL Java_com_ixnovel_nine_glRenderer_##name( \
    JNIEnv *env, jobject self, jint x, jint y) { fprintf(stderr, "wrap: " #name " %d %d\n", x, y); }

XY(init) XY(resize) XY(mouseLeftDown) XY(mouseLeftUp) XY(mouseMove)

JNIEXPORT void JNICALL Java_com_ixnovel_nine_glRenderer_step(JNIEnv *env, jobject self, jlong ms) {
    fprintf(stderr, "wrap: step %lld\n", (long long) ms);
}

JNIEXPORT void JNICALL Java_com_ixnovel_nine_glRenderer_backClick(JNIEnv *env, jobject self) {
    fprintf(stderr, "wrap: backClick\n");
}
