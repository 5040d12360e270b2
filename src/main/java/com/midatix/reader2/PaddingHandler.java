/*
 * Sets the text container's top padding on the handler's thread, taking the value from the string
 * form of msg.obj. A non-numeric obj makes parseInt throw.
 */
package com.midatix.reader2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.midatix.filechooser.R;

final class PaddingHandler extends Handler {
	final AbstractReaderView readerView;
    PaddingHandler(AbstractReaderView reader) {
    	readerView=reader;
    }

    @Override
    public final void handleMessage(Message msg) {
         int paddingTop = Integer.parseInt(msg.obj.toString());
         View container = readerView.findViewById(R.id.txtContainer);
         container.setPadding(0, paddingTop, 0, 0);
     }
}
