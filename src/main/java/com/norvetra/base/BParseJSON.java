/*
 * Turns the home-page JSON response into a HomePageModel for the home screen cards. pareseHomePage
 * reads ResultCode and walks the Result object only when the code is 1. It builds the News covers
 * and the Notices list, the reader and monthly story cards through the two private helpers, and
 * one CourseCard from the homework, score and next-course objects. It then builds the Books
 * library card and the Function grid. Scalars are read with org.json opt accessors, so a missing
 * scalar becomes 0 or an empty string. A missing nested object or array comes back null, and its
 * first use throws, which the single catch turns into a null result for the whole page.
 */
package com.norvetra.base;

import com.norvetra.activity.home.adapter.BookCard;
import com.norvetra.activity.home.adapter.BookInfo;
import com.norvetra.activity.home.adapter.BookStoryCard;
import com.norvetra.activity.home.adapter.CourseCard;
import com.norvetra.activity.home.adapter.CourseHomework;
import com.norvetra.activity.home.adapter.CourseScoreItem;
import com.norvetra.activity.home.adapter.FunctionItem;
import com.norvetra.activity.home.adapter.HomePageModel;
import com.norvetra.activity.home.adapter.LibraryCard;
import com.norvetra.activity.home.adapter.LibraryInfo;
import com.norvetra.activity.home.adapter.NoticeItem;
import com.norvetra.util.view.CoverItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页json数据解析
 *
 */

public class BParseJSON {
    /**
     * Returns null when any step throws. Otherwise the model's code mirrors ResultCode, and a
     * missing ResultCode reads as 0, so it takes the error branch with ErrorInfo as an empty
     * string. Codes other than 0 and 1 yield a model holding only the code.
     */
    public static HomePageModel pareseHomePage(JSONObject jo){
        try {
            int code = jo.optInt("ResultCode");
            HomePageModel model = new HomePageModel();
            model.setCode(code);
            // Only code 1 fills the cards; Result and every nested key read below must be present,
            // since a null from optJSONObject or optJSONArray throws on first use.
            if (code == 1){
                JSONObject joResult = jo.optJSONObject("Result");
                JSONArray arrayNews = joResult.optJSONArray("News");
                JSONArray arrayNotices = joResult.optJSONArray("Notices");
                JSONObject joReaderData = joResult.optJSONObject("ReaderData");
                JSONObject joMonthStory = joResult.optJSONObject("MonthStory");
                //首页封面列表
                ArrayList<CoverItem> coverList = new ArrayList<>();
                // One CoverItem per News entry, kept in server order; ShareFlag is passed on as
                // the raw int with no conversion here.
                for (int i = 0;i < arrayNews.length();i++){
                    JSONObject joCoverItem = arrayNews.optJSONObject(i);
                    CoverItem coverItem = new CoverItem();
                    coverItem.setId(joCoverItem.optInt("Id"));
                    coverItem.setTitle(joCoverItem.optString("Title"));
                    coverItem.setHaveShareFun(joCoverItem.optInt("ShareFlag"));
                    coverItem.setImageURL(joCoverItem.optString("ImgUrl"));
                    coverItem.setUrl(joCoverItem.optString("Url"));
                    coverList.add(coverItem);
                }
                model.setCoverList(coverList);
                //通知列表
                ArrayList<NoticeItem> noticeItems = new ArrayList<>();
                for (int i = 0;i < arrayNotices.length();i++){
                    JSONObject joNoticeItem = arrayNotices.optJSONObject(i);
                    NoticeItem noticeItem = new NoticeItem();
                    noticeItem.setId(joNoticeItem.optInt("Id"));
                    noticeItem.setHaveShareFun(joNoticeItem.optInt("ShareFlag"));
                    noticeItem.setTitle(joNoticeItem.optString("Title"));
                    noticeItem.setTime(joNoticeItem.optString("Date"));
                    noticeItem.setUrl(joNoticeItem.optString("Url"));
                    // A notice counts as unread only when IsSign is 0, and a missing IsSign also
                    // reads as 0: {"IsSign":1} gives read, while {} gives unread.
                    noticeItem.setUnRead(joNoticeItem.optInt("IsSign") == 0 ? true :false);
                    noticeItems.add(noticeItem);
                }
                //首页通知列表
                model.setNoticeList(noticeItems);
                // Both helpers run inside this try, so a missing ReaderData, MonthStory or List in
                // either also ends in a null return.
                model.setBookRead(parseBookCard(joReaderData));
                model.setBookStory(parseBookStoryCard(joMonthStory));

                JSONObject joLastHomeWork = joResult.optJSONObject("LastHomeWork");
                JSONObject joHomeWork = joResult.optJSONObject("HomeWork");
                JSONObject joResults = joResult.optJSONObject("Results");
                JSONObject joNextCourse = joResult.optJSONObject("NextCourse");
                // The course card joins four sibling objects; last and latest homework share the
                // Id/Level/Levelinfo/Url layout, and Levelinfo becomes the title.
                CourseCard courseCard = new CourseCard();
                //上次作业
                CourseHomework lasetHomework = new CourseHomework();
                lasetHomework.setId(joLastHomeWork.optInt("Id"));
                lasetHomework.setLevel(joLastHomeWork.optInt("Level"));
                lasetHomework.setTitle(joLastHomeWork.optString("Levelinfo"));
                lasetHomework.setUrl(joLastHomeWork.optString("Url"));
                courseCard.setLasetHomework(lasetHomework);
                //最新作业
                CourseHomework homework = new CourseHomework();
                homework.setId(joHomeWork.optInt("Id"));
                homework.setLevel(joHomeWork.optInt("Level"));
                homework.setTitle(joHomeWork.optString("Levelinfo"));
                homework.setUrl(joHomeWork.optString("Url"));
                courseCard.setHomework(homework);
                //下次上课时间
                courseCard.setNextCourseTime(joNextCourse.optString("Content"));
                courseCard.setNextCourseURL(joNextCourse.optString("Url"));
                //最新成绩
                CourseScoreItem scoreItem = new CourseScoreItem();
                // Name, Score and Average stay strings, so the score appears in whatever format
                // the server sent.
                scoreItem.setTitle(joResults.optString("Name"));
                scoreItem.setScore(joResults.optString("Score"));
                scoreItem.setAverage(joResults.optString("Average"));
                scoreItem.setUrl(joResults.optString("Url"));
                courseCard.setScoreItem(scoreItem);
                model.setCourseCard(courseCard);

                LibraryCard libraryCard = new LibraryCard();
                JSONObject joBooks = joResult.optJSONObject("Books");
                //卡片内容
                libraryCard.setErcodeURL(joBooks.optString("CodeUrl"));
                libraryCard.setMoreUrl(joBooks.optString("MoreUrl"));
                libraryCard.setHaveShareFun(joBooks.optInt("ShareFlag"));
                libraryCard.setEmptyImageUrl(joBooks.optString("NoDataImgUrl"));
                //图书列表
                JSONArray arrayBooks = joBooks.optJSONArray("List");
                ArrayList<LibraryInfo> libraryInfos = new ArrayList<>();
                for (int i = 0;i < arrayBooks.length();i++){
                    LibraryInfo libraryInfo = new LibraryInfo();
                    JSONObject joBook = arrayBooks.optJSONObject(i);
                    libraryInfo.setId(joBook.optInt("Id"));
                    libraryInfo.setTitle(joBook.optString("Title"));
                    // Each book's Desc text is stored through setExprieDate.
                    libraryInfo.setExprieDate(joBook.optString("Desc"));
                    libraryInfos.add(libraryInfo);
                }
                libraryCard.setLibraryList(libraryInfos);
                model.setLibraryCard(libraryCard);

                JSONArray arrayFunctions = joResult.optJSONArray("Function");
                ArrayList<FunctionItem> functionItems = new ArrayList<>();
                for (int i = 0;i < arrayFunctions.length();i++){
                    FunctionItem functionItem = new FunctionItem();
                    JSONObject joFunction = arrayFunctions.optJSONObject(i);
                    functionItem.setTitle(joFunction.optString("Name"));
                    functionItem.setImageUrl(joFunction.optString("ImgUrl"));
                    functionItem.setUrl(joFunction.optString("Url"));
                    // Type and IsNew are stored as raw ints; IsNew becomes the item's message
                    // number, or 0 when absent.
                    functionItem.setFunType(joFunction.optInt("Type"));
                    functionItem.setHaveShareFun(joFunction.optInt("ShareFlag"));
                    functionItem.setMessageNum(joFunction.optInt("IsNew"));
                    functionItems.add(functionItem);
                }
                model.setFunList(functionItems);
            }else if (code == 0){
                //  error info
                model.setErrorInfo(jo.optString("ErrorInfo"));
            }
            return model;
        }catch (Exception e){
            // The failure is only printed; execution falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MoreUrl becomes the card URL, and each List entry becomes a BookInfo with Name as title and
     * ImgUrl as cover. A null jo or a missing List throws, which pareseHomePage's catch handles.
     */
    private static BookCard parseBookCard(JSONObject jo){
        BookCard bookCard = new BookCard();
        bookCard.setUrl(jo.optString("MoreUrl"));
        bookCard.setHaveShareFun(jo.optInt("ShareFlag"));
        bookCard.setEmptyImageUrl(jo.optString("NoDataImgUrl"));
        JSONArray array = jo.optJSONArray("List");
        ArrayList<BookInfo> bookList = new ArrayList<>();
        for (int i = 0;i < array.length();i++){
            JSONObject joBook = array.optJSONObject(i);
            BookInfo bookInfo = new BookInfo();
            bookInfo.setId(joBook.optInt("Id"));
            bookInfo.setCoverURL(joBook.optString("ImgUrl"));
            bookInfo.setTitle(joBook.optString("Name"));
            bookInfo.setUrl(joBook.optString("Url"));
            bookList.add(bookInfo);
        }
        bookCard.setBookList(bookList);
        return bookCard;
    }

    /**
     * Same List-to-BookInfo mapping as parseBookCard, but this card also keeps Title, ParentId and
     * ParentType and reads no MoreUrl.
     */
    private static BookStoryCard parseBookStoryCard(JSONObject jo){
        BookStoryCard bookCard = new BookStoryCard();
        bookCard.setTitle(jo.optString("Title"));
        bookCard.setParentId(jo.optInt("ParentId"));
        bookCard.setParentType(jo.optInt("ParentType"));
        bookCard.setHaveShareFun(jo.optInt("ShareFlag"));
        bookCard.setEmptyImageUrl(jo.optString("NoDataImgUrl"));
        JSONArray array = jo.optJSONArray("List");
        ArrayList<BookInfo> bookList = new ArrayList<>();
        for (int i = 0;i < array.length();i++){
            JSONObject joBook = array.optJSONObject(i);
            BookInfo bookInfo = new BookInfo();
            bookInfo.setId(joBook.optInt("Id"));
            bookInfo.setCoverURL(joBook.optString("ImgUrl"));
            bookInfo.setTitle(joBook.optString("Name"));
            bookInfo.setUrl(joBook.optString("Url"));
            bookList.add(bookInfo);
        }
        bookCard.setBookList(bookList);
        return bookCard;
    }
}
