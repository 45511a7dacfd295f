/*
 * Stand-in for the Wi-Fi ear camera's own native library (libCamera), which talks to the device.
 * It holds only the native methods that com.sydelio.camera.model.ICamera calls:
 *  - iCameraStart / iCameraStop: when the environment variable CAMERA_FRAMES names a folder of
 *    .jpg files, report the camera connected (ICamera.OnWiFiStateChange(1)) and send the files'
 *    bytes in name order, round and round, through ICamera.OnImageRecv(0, data, len) about 20
 *    times a second from its own thread until iCameraStop. Without it the camera stays silent.
 *  - iYuanInit / iYuanProc / iYuanRelease: the recorder's encoder; the camera's JPEG frames are
 *    muxed as MJPEG into an MP4 file through FFmpeg's libavformat, with no re-encoding.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <libavformat/avformat.h>

static JavaVM *jvm;
static jclass camera_class;
static pthread_t frame_thread;
static volatile int running;
static struct dirent **frames;
static int frame_count;
static char *frame_dir;

static int is_jpg(const struct dirent *entry)
{
    const char *dot = strrchr(entry->d_name, '.');
    return dot != NULL && strcasecmp(dot, ".jpg") == 0;
}

static void *frame_loop(void *unused)
{
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    jmethodID on_state = (*env)->GetStaticMethodID(env, camera_class, "OnWiFiStateChange", "(I)V");
    jmethodID on_image = (*env)->GetStaticMethodID(env, camera_class, "OnImageRecv", "(I[BI)V");
    (*env)->CallStaticVoidMethod(env, camera_class, on_state, 1);
    for (int i = 0; running; i = (i + 1) % frame_count) {
        char path[4096];
        snprintf(path, sizeof path, "%s/%s", frame_dir, frames[i]->d_name);
        FILE *file = fopen(path, "rb");
        if (file != NULL) {
            fseek(file, 0, SEEK_END);
            long len = ftell(file);
            rewind(file);
            jbyte *data = malloc(len);
            if (data != NULL && fread(data, 1, len, file) == (size_t) len) {
                jbyteArray array = (*env)->NewByteArray(env, len);
                (*env)->SetByteArrayRegion(env, array, 0, len, data);
                (*env)->CallStaticVoidMethod(env, camera_class, on_image, 0, array, (jint) len);
                if ((*env)->ExceptionCheck(env))
                    (*env)->ExceptionClear(env);
                (*env)->DeleteLocalRef(env, array);
            }
            free(data);
            fclose(file);
        }
        usleep(50000);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_sydelio_camera_model_ICamera_iCameraStart(JNIEnv *env, jclass cls)
{
    const char *dir = getenv("CAMERA_FRAMES");
    if (running || dir == NULL)
        return 0;
    frame_count = scandir(dir, &frames, is_jpg, alphasort);
    if (frame_count <= 0)
        return 0;
    (*env)->GetJavaVM(env, &jvm);
    if (camera_class == NULL)
        camera_class = (*env)->NewGlobalRef(env, cls);
    frame_dir = strdup(dir);
    running = 1;
    pthread_create(&frame_thread, NULL, frame_loop, NULL);
    return 0;
}

JNIEXPORT void JNICALL Java_com_sydelio_camera_model_ICamera_iCameraStop(JNIEnv *env, jclass cls)
{
    if (!running)
        return;
    running = 0;
    pthread_join(frame_thread, NULL);
    for (int i = 0; i < frame_count; i++)
        free(frames[i]);
    free(frames);
    free(frame_dir);
}

static AVFormatContext *output;
static AVRational frame_rate;
static int64_t frame_index;

JNIEXPORT jint JNICALL Java_com_sydelio_camera_model_ICamera_iYuanInit(JNIEnv *env, jclass cls,
        jint w, jint h, jint outw, jint outh, jint verticalFlip, jint fps, jint bit_rate, jstring path)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int ret = avformat_alloc_output_context2(&output, NULL, "mp4", file);
    if (ret >= 0) {
        AVStream *stream = avformat_new_stream(output, NULL);
        stream->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
        stream->codecpar->codec_id = AV_CODEC_ID_MJPEG;
        stream->codecpar->width = outw;
        stream->codecpar->height = outh;
        stream->codecpar->bit_rate = bit_rate;
        frame_rate = (AVRational) {1, fps};
        stream->time_base = frame_rate;
        frame_index = 0;
        ret = avio_open(&output->pb, file, AVIO_FLAG_WRITE);
        if (ret >= 0)
            ret = avformat_write_header(output, NULL);
        if (ret < 0) {
            avio_closep(&output->pb);
            avformat_free_context(output);
            output = NULL;
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_sydelio_camera_model_ICamera_iYuanProc(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
    if (output == NULL)
        return -1;
    AVPacket *packet = av_packet_alloc();
    int ret = av_new_packet(packet, len);
    if (ret >= 0) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) packet->data);
        packet->pts = packet->dts = frame_index++;
        packet->duration = 1;
        packet->flags |= AV_PKT_FLAG_KEY;
        av_packet_rescale_ts(packet, frame_rate, output->streams[0]->time_base);
        ret = av_interleaved_write_frame(output, packet);
    }
    av_packet_free(&packet);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_sydelio_camera_model_ICamera_iYuanRelease(JNIEnv *env, jclass cls)
{
    if (output == NULL)
        return -1;
    int ret = av_write_trailer(output);
    avio_closep(&output->pb);
    avformat_free_context(output);
    output = NULL;
    return ret;
}
