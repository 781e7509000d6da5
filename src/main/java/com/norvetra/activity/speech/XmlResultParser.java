/*
 * Walks the XML once with a pull parser and builds a Result tree of sentences and words from the
 * start tags it meets.
 */
package com.norvetra.activity.speech;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析语音评测的结果 XML：xml_result 下 rec_paper 中的题型节点（read_chapter、read_sentence、read_word、
 * read_syllable）给出总分，其下的 sentence 和 word 给出逐句、逐词的分数。没有 rec_paper 或其中没有题型节点时
 * 返回 null。
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = null;
        Sentence sentence = null;
        // True only between the start and end of rec_paper, so a read_ tag outside it never starts
        // a result.
        boolean inPaper = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("rec_paper".equals(tag)) {
                        inPaper = true;
                    } else if (inPaper && result == null && tag.startsWith("read_")) {
                        result = new Result();
                        result.total_score = readScore(parser);
                    } else if (result != null && "sentence".equals(tag)) {
                        sentence = new Sentence();
                        sentence.content = parser.getAttributeValue(null, "content");
                        sentence.total_score = readScore(parser);
                        result.sentences.add(sentence);
                    } else if (sentence != null && "word".equals(tag)) {
                        Word word = new Word();
                        word.content = parser.getAttributeValue(null, "content");
                        word.total_score = readScore(parser);
                        sentence.words.add(word);
                    }
                } else if (eventType == XmlPullParser.END_TAG && "rec_paper".equals(parser.getName())) {
                    inPaper = false;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    private float readScore(XmlPullParser parser) {
        String score = parser.getAttributeValue(null, "total_score");
        // A missing total_score attribute counts as 0. For example, total_score="3.5" gives 3.5f.
        return score == null ? 0 : Float.parseFloat(score);
    }
}
