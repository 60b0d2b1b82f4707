// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this app: a plain view that keeps the file it loads and draws nothing of it; the display switches a..g keep the obfuscated names the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout {
    private File file;
    private int page;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Display options; the switches a..g only matter to drawing, so they are taken and not kept. */
    public class Configurator {
        private final File source;
        private int defaultPage;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator a(boolean on) {
            return this;
        }

        public Configurator b(boolean on) {
            return this;
        }

        public Configurator c(boolean on) {
            return this;
        }

        public Configurator d(boolean on) {
            return this;
        }

        public Configurator e(boolean on) {
            return this;
        }

        public Configurator f(boolean on) {
            return this;
        }

        public Configurator g(boolean on) {
            return this;
        }

        public void load() {
            file = source;
            page = defaultPage;
        }
    }
}
