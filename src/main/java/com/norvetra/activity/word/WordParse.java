/*
 * Turns the word-set JSON into a list of WordCard objects in the order of the "Data" array. For
 * each entry it reads the template type, text, audio, options and answer values from "SelectOpt",
 * then builds a WordDetails from "Detail". The opt getters give 0 or an empty string for missing
 * keys, so an absent field becomes a default value rather than an error.
 */
package com.norvetra.activity.word;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析
 */

public class WordParse {
	
	public static ArrayList<WordCard> parseWordList(JSONObject jsonObject) {
		JSONArray dataArray = jsonObject.optJSONArray("Data");
		
		ArrayList<WordCard> wordCards = new ArrayList<WordCard>();
		// The array order becomes the card order, and so the order WordActivity shows them in.
		for (int i = 0; i < dataArray.length(); i++) {
			WordCard wordCard = new WordCard();
			
			JSONObject data = dataArray.optJSONObject(i);
			int templateType = data.optInt("TemplateType");
			wordCard.setTemplateCode(templateType);
			wordCard.setContent(data.optString("Content"));
			wordCard.setAudioUrl(data.optString("AudioUrl"));
			
			JSONObject selectOpt = data.optJSONObject("SelectOpt");
			JSONArray optionArray = selectOpt.optJSONArray("Option");
			ArrayList<String> options = new ArrayList<String>();
			for (int j = 0; j < optionArray.length(); j++) {
				JSONObject option = optionArray.optJSONObject(j);
				// Image-template options hold picture addresses from "PictureUrl". Every other
				// template uses the option's "Title" text.
				if (templateType == WTemplateType.WORD_IMAGE.value) {
					options.add(option.optString("PictureUrl"));
				} else {
					options.add(option.optString("Title"));
				}
			}
			JSONArray answerArray = selectOpt.optJSONArray("Answer");
			for (int j = 0; j < answerArray.length(); j++) {
				JSONObject answer = answerArray.optJSONObject(j);
				// Answer values are appended in array order. A missing "Value" adds 0.
				wordCard.addAnswerValue(answer.optInt("Value"));
			}
			
			wordCard.setOptionList(options);
			
			WordDetails detailsInfo = new WordDetails();
			JSONObject detail = data.optJSONObject("Detail");

			WordItem word = new WordItem();
			word.setContent(detail.optString("Content"));
			word.setAudioUrl(detail.optString("AudioUrl"));
			word.setDefinition(detail.optString("Definition"));
			detailsInfo.setWord(word);
			
			JSONObject example = detail.optJSONObject("Example");
			WordItem wordExample = new WordItem();
			// The example sentence's keys differ from the word's own keys: "Annotation",
			// "AudioAddress" and "Translation" fill content, audio and definition.
			wordExample.setContent(example.optString("Annotation"));
			wordExample.setAudioUrl(example.optString("AudioAddress"));
			wordExample.setDefinition(example.optString("Translation"));
			detailsInfo.setExample(wordExample);
			
			detailsInfo.setExplainPicture(detail.optString("ExplainPicture"));
			detailsInfo.setTips(detail.optString("Tips"));
			detailsInfo.setSimilarWord(detail.optString("SimilarWord"));
			detailsInfo.setTipsPicutre(detail.optString("TipsPicture"));

			JSONObject videoInfo = detail.optJSONObject("VideoInfo");
			// Only a non-empty VideoInfo fills the video fields. Otherwise they stay null, and
			// WordDetailsActivity then hides the video section because TextUtils.isEmpty(null) is
			// true.
			if (videoInfo != null && videoInfo.length() > 0) {
				detailsInfo.setVideoCover(videoInfo.optString("VideoCover"));
				detailsInfo.setVideoUrl(videoInfo.optString("VideoUrl"));
			}
			
			wordCard.setWordItem(detailsInfo);
			wordCards.add(wordCard);
		}
		return wordCards;
	}

}
