// Stands in for the native library "nt" that com.midatix.nt.tools.pdf.PDF loads (not in the first
// commit). Only the native methods the project calls, handed on to Debian's poppler-cpp.
// Pages are 0-based; sizes are in PDF points (1/72 inch); drawPage's x is the zoom in thousandths.
#include <jni.h>
#include <algorithm>
#include <mutex>
#include <vector>
#include <poppler-document.h>
#include <poppler-page.h>
#include <poppler-page-renderer.h>

using poppler::document;
using poppler::page;

// One document per PDF object, found by a weak reference to that object.
static std::vector<std::pair<jweak, document *>> docs;
static std::mutex lock;

static std::vector<std::pair<jweak, document *>>::iterator find(JNIEnv *env, jobject self) {
    return std::find_if(docs.begin(), docs.end(),
                        [&](auto &d) { return env->IsSameObject(d.first, self); });
}

static document *doc(JNIEnv *env, jobject self) {
    auto it = find(env, self);
    return it == docs.end() ? nullptr : it->second;
}

static page *getPage(JNIEnv *env, jobject self, jint index) {
    document *d = doc(env, self);
    return d && index >= 0 && index < d->pages() ? d->create_page(index) : nullptr;
}

static void freeDoc(JNIEnv *env, jobject self) {
    auto it = find(env, self);
    if (it == docs.end()) return;
    env->DeleteWeakGlobalRef(it->first);
    delete it->second;
    docs.erase(it);
}

extern "C" {

JNIEXPORT jint JNICALL Java_com_midatix_nt_tools_pdf_PDF_parse(JNIEnv *env, jobject self, jstring path, jint, jstring password) {
    std::lock_guard<std::mutex> g(lock);
    const char *p = env->GetStringUTFChars(path, nullptr);
    const char *pw = env->GetStringUTFChars(password, nullptr);
    document *d = document::load_from_file(p, pw, pw);
    env->ReleaseStringUTFChars(path, p);
    env->ReleaseStringUTFChars(password, pw);
    freeDoc(env, self);
    if (!d) {
        env->ThrowNew(env->FindClass("java/io/IOException"), "cannot open PDF");
        return -1;
    }
    docs.emplace_back(env->NewWeakGlobalRef(self), d);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_midatix_nt_tools_pdf_PDF_countPages(JNIEnv *env, jobject self) {
    std::lock_guard<std::mutex> g(lock);
    document *d = doc(env, self);
    return d ? d->pages() : 0;
}

// Fills size with the page's width and height in points as shown (crop box, page rotation applied).
JNIEXPORT jint JNICALL Java_com_midatix_nt_tools_pdf_PDF_getPageSize(JNIEnv *env, jobject self, jint index, jobject size) {
    std::lock_guard<std::mutex> g(lock);
    page *pg = getPage(env, self, index);
    if (!pg) return -1;
    poppler::rectf r = pg->page_rect();
    bool turned = pg->orientation() == page::landscape || pg->orientation() == page::seascape;
    delete pg;
    jclass c = env->GetObjectClass(size);
    env->SetIntField(size, env->GetFieldID(c, "width", "I"), (jint) (turned ? r.height() : r.width()));
    env->SetIntField(size, env->GetFieldID(c, "height", "I"), (jint) (turned ? r.width() : r.height()));
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_midatix_nt_tools_pdf_PDF_getPageText(JNIEnv *env, jobject self, jint index) {
    std::lock_guard<std::mutex> g(lock);
    page *pg = getPage(env, self, index);
    if (!pg) return env->NewStringUTF("");
    poppler::ustring text = pg->text(poppler::rectf(), page::non_raw_non_physical_layout);
    delete pg;
    return env->NewString((const jchar *) text.data(), (jsize) text.size());  // ustring is UTF-16
}

// Renders the page at zoom x/1000 (pixels per point) into a size.width x size.height ARGB array,
// page at the top left, the rest white. y, width, height and the flags are not used.
JNIEXPORT jintArray JNICALL Java_com_midatix_nt_tools_pdf_PDF_drawPage(JNIEnv *env, jobject self, jint index, jint x, jint, jint, jint,
                                                                      jboolean, jboolean, jobject size) {
    std::lock_guard<std::mutex> g(lock);
    jclass c = env->GetObjectClass(size);
    int w = env->GetIntField(size, env->GetFieldID(c, "width", "I"));
    int h = env->GetIntField(size, env->GetFieldID(c, "height", "I"));
    std::vector<jint> pixels((size_t) w * h, (jint) 0xFFFFFFFF);
    page *pg = getPage(env, self, index);
    if (pg) {
        poppler::page_renderer renderer;
        renderer.set_render_hints(poppler::page_renderer::antialiasing | poppler::page_renderer::text_antialiasing);
        double dpi = 72.0 * x / 1000.0;
        poppler::image img = renderer.render_page(pg, dpi, dpi, 0, 0, w, h);
        delete pg;
        for (int row = 0; img.is_valid() && row < std::min(h, img.height()); row++) {
            const jint *src = (const jint *) (img.const_data() + (size_t) row * img.bytes_per_row());
            std::copy(src, src + std::min(w, img.width()), &pixels[(size_t) row * w]);
        }
    }
    jintArray out = env->NewIntArray((jsize) pixels.size());
    env->SetIntArrayRegion(out, 0, (jsize) pixels.size(), pixels.data());
    return out;
}

JNIEXPORT void JNICALL Java_com_midatix_nt_tools_pdf_PDF_memClear(JNIEnv *env, jobject self) {
    std::lock_guard<std::mutex> g(lock);
    freeDoc(env, self);
}

}
