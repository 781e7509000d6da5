/*
 * Turns an XML payment reply string into a PayReq by walking it with a pull parser and copying the
 * text of each known child tag into the matching PayReq field. The PayReq is created when an <xml>
 * start tag appears, so the field tags are expected after it. Unknown tags are skipped, and any
 * exception is printed and turns into a null result.
 */
package com.norvetra.util.pay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PayPullParser {
	public static PayReq parser(Context context, String strxml) {
		try {
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					strxml.getBytes());

			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(tInputStringStream, "UTF-8");

			int eventType = parser.getEventType();
			PayReq payReq = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName() returns null for text and document events; the literal-first equals
				// calls let a null tag simply match nothing.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("xml".equals(tag)) {
						payReq = new PayReq();
					} else if ("appid".equals(tag)) {
						// nextText() reads the element's text and leaves the parser on its
						// END_TAG, so the next() at the bottom of the loop moves past this
						// element.
						payReq.appId = parser.nextText();
					} else if ("partnerid".equals(tag)) {
						payReq.partnerId = parser.nextText();
					} else if ("prepayid".equals(tag)) {
						payReq.prepayId = parser.nextText();
					} else if ("package".equals(tag)) {
						payReq.packageValue = parser.nextText();
					} else if ("nonceStr".equals(tag)) {
						payReq.nonceStr = parser.nextText();
					} else if ("timestamp".equals(tag)) {
						payReq.timeStamp = parser.nextText();
					} else if ("sign".equals(tag)) {
						payReq.sign = parser.nextText();
					}

					break;
				}
				eventType = parser.next();
			}
			// Null if the input contained no <xml> element.
			return payReq;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
