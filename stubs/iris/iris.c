/*
 * Stand-in for the native library "Iris" (libIris), which can't be had. It has no image or chip
 * cryptography: a frame's text is the bytes of plane 0 up to the first NUL byte, a QR code is any
 * such text, a machine-readable zone is text with valid ICAO 9303 check digits, the chip answers
 * plain ISO 7816-4 commands, and a face matches when a frame starts with the portrait's bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TEXT 4096
#define MAX_PASSWORDS 8

static int queue_running;

/* ---- Frames ---- */

static int frame_text(JNIEnv *env, jobject buffer, char *out, int size) {
    const char *data = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong capacity = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    int n = 0;
    if (!data) {
        out[0] = 0;
        return 0;
    }
    while (n < capacity && n < size - 1 && data[n]) {
        out[n] = data[n];
        n++;
    }
    out[n] = 0;
    return n;
}

static jstring new_string(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text);
}

static jobjectArray new_string_array(JNIEnv *env, char texts[][64], int count) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, count, string_class, NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, new_string(env, texts[i]));
    }
    return array;
}

/* ---- Base64 ---- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const unsigned char *in, int length) {
    char *out = malloc(((length + 2) / 3) * 4 + 1);
    int o = 0;
    for (int i = 0; i < length; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < length ? in[i + 1] << 8 : 0) | (i + 2 < length ? in[i + 2] : 0);
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = i + 1 < length ? B64[v >> 6 & 63] : '=';
        out[o++] = i + 2 < length ? B64[v & 63] : '=';
    }
    out[o] = 0;
    return out;
}

static int base64_decode(const char *in, unsigned char *out) {
    unsigned v = 0;
    int bits = 0, o = 0;
    for (; *in; in++) {
        const char *p = strchr(B64, *in);
        if (*in == '=' || !p) {
            continue;
        }
        v = v << 6 | (unsigned) (p - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) (v >> bits);
        }
    }
    return o;
}

/* ---- iris.Queue and iris.Token ---- */

JNIEXPORT void JNICALL Java_iris_Queue__1start(JNIEnv *env, jclass c) { queue_running = 1; }

JNIEXPORT void JNICALL Java_iris_Queue__1stop(JNIEnv *env, jclass c) { queue_running = 0; }

JNIEXPORT jstring JNICALL Java_iris_Token__1decode(JNIEnv *env, jclass c, jstring token) { return token; }

/* ---- Machine-readable zone (ICAO 9303) ---- */

static int mrz_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'Z') return c - 'A' + 10;
    if (c == '<') return 0;
    return -1;
}

static int check_digit_ok(const char *field, int length, char check) {
    static const int weights[] = {7, 3, 1};
    int sum = 0;
    for (int i = 0; i < length; i++) {
        int v = mrz_value(field[i]);
        if (v < 0) return 0;
        sum += v * weights[i % 3];
    }
    return check == '0' + sum % 10;
}

/* Copies text without line breaks; returns its length. */
static int strip_breaks(const char *text, char *out, int size) {
    int n = 0;
    for (; *text && n < size - 1; text++) {
        if (*text != '\n' && *text != '\r') out[n++] = *text;
    }
    out[n] = 0;
    return n;
}

typedef struct {
    int number, birth, expiry; /* offsets of the fields, each followed by its check digit */
} zone_layout;

/* Finds the layout of a TD3 (88) or TD1 (90) zone; returns 0 for other lengths. */
static int zone_layout_of(int length, zone_layout *layout) {
    if (length == 88) {
        *layout = (zone_layout) {44, 57, 65};
    } else if (length == 90) {
        *layout = (zone_layout) {5, 30, 38};
    } else {
        return 0;
    }
    return 1;
}

static int zone_valid(const char *zone, int length, zone_layout *layout) {
    return zone_layout_of(length, layout)
        && check_digit_ok(zone + layout->number, 9, zone[layout->number + 9])
        && check_digit_ok(zone + layout->birth, 6, zone[layout->birth + 6])
        && check_digit_ok(zone + layout->expiry, 6, zone[layout->expiry + 6]);
}

/* ---- iris.QRCodeAndOCR ---- */

static int qr_state, ocr_state;
static char qr_data[MAX_TEXT];
static char ocr_password[64];

JNIEXPORT void JNICALL Java_iris_QRCodeAndOCR__1qr_1code_1reader_1clear(JNIEnv *env, jobject o) {
    qr_state = 0;
    qr_data[0] = 0;
}

JNIEXPORT void JNICALL Java_iris_QRCodeAndOCR__1qr_1code_1reader_1run(JNIEnv *env, jobject o, jobject y, jint w, jint h, jint row, jint pixel) {
    char text[MAX_TEXT];
    if (queue_running && frame_text(env, y, text, sizeof text) > 0) {
        strcpy(qr_data, text);
        qr_state = 2;
    }
}

JNIEXPORT jint JNICALL Java_iris_QRCodeAndOCR__1qr_1code_1reader_1state(JNIEnv *env, jobject o) { return qr_state; }

JNIEXPORT jstring JNICALL Java_iris_QRCodeAndOCR__1qr_1code_1reader_1data(JNIEnv *env, jobject o) { return new_string(env, qr_data); }

JNIEXPORT void JNICALL Java_iris_QRCodeAndOCR__1ocr_1clear(JNIEnv *env, jobject o) {
    ocr_state = 0;
    ocr_password[0] = 0;
}

JNIEXPORT void JNICALL Java_iris_QRCodeAndOCR__1ocr_1run(JNIEnv *env, jobject o, jobject y, jint w, jint h, jint row, jint pixel) {
    char text[MAX_TEXT], zone[MAX_TEXT];
    zone_layout layout;
    if (!queue_running) return;
    frame_text(env, y, text, sizeof text);
    if (zone_valid(zone, strip_breaks(text, zone, sizeof zone), &layout)) {
        snprintf(ocr_password, sizeof ocr_password, "%.10s%.7s%.7s", zone + layout.number, zone + layout.birth, zone + layout.expiry);
        ocr_state = 2;
    }
}

JNIEXPORT jint JNICALL Java_iris_QRCodeAndOCR__1ocr_1state(JNIEnv *env, jobject o) { return ocr_state; }

JNIEXPORT jobjectArray JNICALL Java_iris_QRCodeAndOCR__1ocr_1passwords(JNIEnv *env, jobject o) {
    char passwords[1][64];
    strcpy(passwords[0], ocr_password);
    return new_string_array(env, passwords, 1);
}

/* ---- iris.NFC ---- */

enum { SELECT_APPLICATION, VERIFY, SELECT_FILE, READ_FILE, DONE };

static struct {
    char passwords[MAX_PASSWORDS][64];
    int password_count, password_index;
    int step, file; /* file 1 is DG1, 2 is DG2 */
    unsigned char data[2][65536];
    int length[2];
    int state, error;
    float progress;
    long long seed;
} nfc;

static const char *const NFC_MESSAGES[] = {"", "The chip has no travel document application", "No password opens the chip", "The chip refused a read"};

JNIEXPORT jlong JNICALL Java_iris_NFC__1generate_1seed(JNIEnv *env, jobject o) { return ((jlong) rand() << 31) ^ rand(); }

JNIEXPORT void JNICALL Java_iris_NFC__1set_1seed(JNIEnv *env, jobject o, jlong seed) { nfc.seed = seed; }

JNIEXPORT void JNICALL Java_iris_NFC__1set_1passwords(JNIEnv *env, jobject o, jobjectArray passwords) {
    int count = passwords ? (*env)->GetArrayLength(env, passwords) : 0;
    nfc.password_count = 0;
    for (int i = 0; i < count && i < MAX_PASSWORDS; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, passwords, i);
        const char *text = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(nfc.passwords[nfc.password_count++], 64, "%s", text);
        (*env)->ReleaseStringUTFChars(env, s, text);
    }
}

static void nfc_restart(void) {
    nfc.step = SELECT_APPLICATION;
    nfc.password_index = 0;
    nfc.file = 1;
    nfc.length[0] = nfc.length[1] = 0;
    nfc.state = nfc.error = 0;
    nfc.progress = 0;
}

JNIEXPORT void JNICALL Java_iris_NFC__1clear(JNIEnv *env, jobject o) {
    memset(&nfc, 0, sizeof nfc);
    nfc_restart();
}

JNIEXPORT void JNICALL Java_iris_NFC__1retry(JNIEnv *env, jobject o) { nfc_restart(); }

JNIEXPORT jbyteArray JNICALL Java_iris_NFC__1run__(JNIEnv *env, jobject o) {
    unsigned char command[128];
    int n = 0;
    int offset = nfc.length[nfc.file - 1];
    static const unsigned char select_application[] = {0x00, 0xA4, 0x04, 0x0C, 0x07, 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    switch (nfc.step) {
    case SELECT_APPLICATION:
        memcpy(command, select_application, n = sizeof select_application);
        break;
    case VERIFY: {
        int length = (int) strlen(nfc.passwords[nfc.password_index]);
        command[0] = 0x00; command[1] = 0x20; command[2] = 0x00; command[3] = 0x00; command[4] = (unsigned char) length;
        memcpy(command + 5, nfc.passwords[nfc.password_index], length);
        n = 5 + length;
        break;
    }
    case SELECT_FILE: {
        unsigned char select_file[] = {0x00, 0xA4, 0x02, 0x0C, 0x02, 0x01, (unsigned char) nfc.file};
        memcpy(command, select_file, n = sizeof select_file);
        break;
    }
    case READ_FILE: {
        unsigned char read[] = {0x00, 0xB0, (unsigned char) (offset >> 8), (unsigned char) offset, 0xE0};
        memcpy(command, read, n = sizeof read);
        break;
    }
    }
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, (const jbyte *) command);
    return array;
}

static void nfc_fail(int error) {
    nfc.state = 1;
    nfc.error = error;
    nfc.step = DONE;
}

JNIEXPORT void JNICALL Java_iris_NFC__1run___3B(JNIEnv *env, jobject o, jbyteArray answer) {
    int n = answer ? (*env)->GetArrayLength(env, answer) : 0;
    unsigned char *bytes = malloc(n + 1);
    if (n) (*env)->GetByteArrayRegion(env, answer, 0, n, (jbyte *) bytes);
    int ok = n >= 2 && bytes[n - 2] == 0x90 && bytes[n - 1] == 0x00;
    switch (nfc.step) {
    case SELECT_APPLICATION:
        if (!ok) {
            nfc_fail(1);
        } else {
            nfc.progress = 0.25f;
            nfc.step = nfc.password_count ? VERIFY : DONE;
            if (!nfc.password_count) nfc_fail(2);
        }
        break;
    case VERIFY:
        if (ok) {
            nfc.progress = 0.5f;
            nfc.step = SELECT_FILE;
        } else if (++nfc.password_index >= nfc.password_count) {
            nfc_fail(2);
        }
        break;
    case SELECT_FILE:
        if (ok) nfc.step = READ_FILE;
        else nfc_fail(3);
        break;
    case READ_FILE: {
        int data = n - 2, index = nfc.file - 1;
        if (!ok) {
            nfc_fail(3);
            break;
        }
        if (nfc.length[index] + data <= (int) sizeof nfc.data[index]) {
            memcpy(nfc.data[index] + nfc.length[index], bytes, data);
            nfc.length[index] += data;
        }
        if (data < 0xE0) {
            if (nfc.file == 1) {
                nfc.progress = 0.75f;
                nfc.file = 2;
                nfc.step = SELECT_FILE;
            } else {
                nfc.progress = 1.0f;
                nfc.step = DONE;
                nfc.state = 2;
            }
        }
        break;
    }
    }
    free(bytes);
}

JNIEXPORT jfloat JNICALL Java_iris_NFC__1progress(JNIEnv *env, jobject o) { return nfc.progress; }

JNIEXPORT jint JNICALL Java_iris_NFC__1state(JNIEnv *env, jobject o) { return nfc.state; }

JNIEXPORT jint JNICALL Java_iris_NFC__1error(JNIEnv *env, jobject o) { return nfc.error; }

JNIEXPORT jstring JNICALL Java_iris_NFC__1message(JNIEnv *env, jobject o) { return new_string(env, NFC_MESSAGES[nfc.error]); }

/* A field of DG1's zone: fillers become spaces, and the result is trimmed. */
static jstring zone_field(JNIEnv *env, const char *from, int length) {
    char text[128];
    int start = 0, end;
    for (int i = 0; i < length; i++) text[i] = from[i] == '<' ? ' ' : from[i];
    text[length] = 0;
    while (text[start] == ' ') start++;
    end = (int) strlen(text);
    while (end > start && text[end - 1] == ' ') text[--end] = 0;
    return new_string(env, text + start);
}

/* DG1 as a zone without line breaks, with the offsets of its TD3 or TD1 layout. */
static int dg1_zone(char *zone, zone_layout *layout) {
    char text[MAX_TEXT];
    int length = nfc.length[0] < MAX_TEXT - 1 ? nfc.length[0] : MAX_TEXT - 1;
    memcpy(text, nfc.data[0], length);
    text[length] = 0;
    return zone_layout_of(strip_breaks(text, zone, MAX_TEXT), layout);
}

enum { GIVEN_NAMES, SURNAME, NATIONALITY, SEX, BIRTH, PERSONAL, ISSUER, NUMBER, EXPIRY, TYPE };

static jstring dg1_field(JNIEnv *env, int field) {
    char zone[MAX_TEXT];
    zone_layout layout;
    if (!dg1_zone(zone, &layout)) return new_string(env, "");
    int td3 = layout.number == 44;
    const char *names = td3 ? zone + 5 : zone + 60;
    int names_length = td3 ? 39 : 30;
    const char *split = strstr(names, "<<");
    int surname_length = split && split < names + names_length ? (int) (split - names) : names_length;
    switch (field) {
    case GIVEN_NAMES:
        return surname_length + 2 <= names_length ? zone_field(env, names + surname_length + 2, names_length - surname_length - 2) : new_string(env, "");
    case SURNAME: return zone_field(env, names, surname_length);
    case NATIONALITY: return zone_field(env, td3 ? zone + 54 : zone + 45, 3);
    case SEX: return zone_field(env, zone + layout.birth + 7, 1);
    case BIRTH: return zone_field(env, zone + layout.birth, 6);
    case PERSONAL: return zone_field(env, td3 ? zone + 72 : zone + 15, td3 ? 14 : 15);
    case ISSUER: return zone_field(env, zone + 2, 3);
    case NUMBER: return zone_field(env, zone + layout.number, 9);
    case EXPIRY: return zone_field(env, zone + layout.expiry, 6);
    default: return zone_field(env, zone, 2);
    }
}

JNIEXPORT jstring JNICALL Java_iris_NFC__1given_1names(JNIEnv *env, jobject o) { return dg1_field(env, GIVEN_NAMES); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1surname(JNIEnv *env, jobject o) { return dg1_field(env, SURNAME); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1nationality(JNIEnv *env, jobject o) { return dg1_field(env, NATIONALITY); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1sex(JNIEnv *env, jobject o) { return dg1_field(env, SEX); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1date_1of_1birth(JNIEnv *env, jobject o) { return dg1_field(env, BIRTH); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1personal_1number(JNIEnv *env, jobject o) { return dg1_field(env, PERSONAL); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1issuing_1country(JNIEnv *env, jobject o) { return dg1_field(env, ISSUER); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1document_1number(JNIEnv *env, jobject o) { return dg1_field(env, NUMBER); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1expiry_1date(JNIEnv *env, jobject o) { return dg1_field(env, EXPIRY); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1document_1type(JNIEnv *env, jobject o) { return dg1_field(env, TYPE); }
JNIEXPORT jstring JNICALL Java_iris_NFC__1issuer(JNIEnv *env, jobject o) { return dg1_field(env, ISSUER); }

JNIEXPORT jboolean JNICALL Java_iris_NFC__1passive_1authentication(JNIEnv *env, jobject o) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_iris_NFC__1active_1authentication(JNIEnv *env, jobject o) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_iris_NFC__1authority_1key_1identifier(JNIEnv *env, jobject o) { return new_string(env, ""); }

JNIEXPORT jstring JNICALL Java_iris_NFC__1portrait(JNIEnv *env, jobject o) {
    char *text = base64_encode(nfc.data[1], nfc.length[1]);
    jstring result = new_string(env, text);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL Java_iris_NFC__1version(JNIEnv *env, jobject o) { return new_string(env, "libIris stand-in 1.0"); }

/* ---- iris.FaceVerification ---- */

static struct {
    unsigned char portrait[65536];
    int portrait_length;
    int state, error;
    char *face;
} face;

JNIEXPORT void JNICALL Java_iris_FaceVerification__1clear(JNIEnv *env, jobject o) {
    free(face.face);
    memset(&face, 0, sizeof face);
}

JNIEXPORT void JNICALL Java_iris_FaceVerification__1set_1portrait(JNIEnv *env, jobject o, jstring portrait) {
    const char *text = (*env)->GetStringUTFChars(env, portrait, NULL);
    if (strlen(text) / 4 * 3 <= sizeof face.portrait) face.portrait_length = base64_decode(text, face.portrait);
    (*env)->ReleaseStringUTFChars(env, portrait, text);
}

static void face_run(JNIEnv *env, jobject buffer) {
    const unsigned char *data = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong capacity = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    if (!queue_running || !data || capacity == 0 || data[0] == 0) return;
    if (capacity >= face.portrait_length && memcmp(data, face.portrait, face.portrait_length) == 0) {
        free(face.face);
        face.face = base64_encode(data, face.portrait_length);
        face.state = 2;
    } else {
        face.state = 1;
        face.error = 1;
    }
}

JNIEXPORT void JNICALL Java_iris_FaceVerification__1run(JNIEnv *env, jobject o, jobject frame, jint w, jint h, jint format, jint rotation) {
    face_run(env, frame);
}

JNIEXPORT void JNICALL Java_iris_FaceVerification__1run_1YCbCr420FullRangeTriPlanar(JNIEnv *env, jobject o, jobject y, jobject u, jobject v, jint py, jint pu, jint pv, jint w, jint h, jint rotation) {
    face_run(env, y);
}

JNIEXPORT jint JNICALL Java_iris_FaceVerification__1state(JNIEnv *env, jobject o) { return face.state; }

JNIEXPORT jint JNICALL Java_iris_FaceVerification__1error(JNIEnv *env, jobject o) { return face.error; }

JNIEXPORT jstring JNICALL Java_iris_FaceVerification__1face(JNIEnv *env, jobject o) { return new_string(env, face.face ? face.face : ""); }

JNIEXPORT jstring JNICALL Java_iris_FaceVerification__1version(JNIEnv *env, jobject o) { return new_string(env, "libIris stand-in 1.0"); }
