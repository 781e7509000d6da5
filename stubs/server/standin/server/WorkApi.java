// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the media homework (/api/getMediaWorkScene.ashx,
 * AssignMediaWork.ashx, viewMediaWork.ashx, doMediaWork.ashx, viewStuMediaWork.ashx,
 * addMediaWorkScore.ashx), and that of the web pages (viewMediaData.ashx, uploadMediaData.ashx with
 * an ID). Seed data/work.json: the scene limits, the score template, the assignments (each a
 * HOMEWORK row, type 6, of the study list under its ItemId), the web pages' homework (WebWorks,
 * by the page's homework id) and the answers. An answer's WorkID is its own id; its "Work" names
 * the assignment it answers, its "Params" the page's data of a web homework.
 */
final class WorkApi {
    private static final int STUDY_HOMEWORK = 6;
    private static final int TEACHER = 1;
    private static final int STUDENT = 0;

    private final Store store;
    private final JsonObject seed;
    private int nextId = 600;

    WorkApi(Store store) {
        this.store = store;
        String text;
        try {
            text = new String(Files.readAllBytes(new File(store.dataDir, "work.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed = JsonParser.parseString(text.replace("{base}", store.base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("Works")) {
            addStudyRow(e.getAsJsonObject());
        }
    }

    /** GET Key. The limits of an assignment. */
    Reply scene(Request request) {
        if (store.userOf(request) == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(seed.getAsJsonObject("Scene").deepCopy());
    }

    /**
     * POST Key, ItemId, Type, Desc, Date (the end date, yyyy-MM-dd, not before today) and the media
     * (AudioFile1.., AudioDuration1.., ImageFile1.., VideoFile1.., VideoThum1.., VideoDuration1..).
     * A teacher assigns it to the class of the study item, or to all its classes at the top level.
     */
    Reply assign(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        if (Store.userType(user) != TEACHER) {
            return Reply.fail("只有老师可以布置作业");
        }
        String itemId = request.param("ItemId").isEmpty() ? "0" : request.param("ItemId");
        JsonObject parent = studyItem(itemId);
        if (!"0".equals(itemId) && parent == null) {
            return Reply.fail("内容不存在");
        }
        LocalDate end;
        try {
            end = LocalDate.parse(request.param("Date"));
        } catch (DateTimeParseException e) {
            return Reply.fail("请选择结束日期");
        }
        if (end.isBefore(LocalDate.now())) {
            return Reply.fail("结束日期不能早于今天");
        }
        JsonObject work = new JsonObject();
        String error = readItem(request, work);
        if (error != null) {
            return Reply.fail(error);
        }
        work.addProperty("WorkID", ++nextId);
        work.addProperty("ItemId", itemId);
        work.addProperty("Type", request.intParam("Type", 0));
        work.addProperty("Owner", user.get("UserName").getAsString());
        JsonArray classIds = new JsonArray();
        if (parent != null && parent.has("ClassId")) {
            classIds.add(parent.get("ClassId").getAsString());
        } else {
            for (String id : Store.classIds(user)) {
                classIds.add(id);
            }
        }
        work.add("ClassIds", classIds);
        String desc = work.get("Desc").getAsString();
        work.addProperty("Title", desc.isEmpty() ? "融媒体作业" : desc.length() > 12 ? desc.substring(0, 12) : desc);
        work.addProperty("Time", end.toString());
        seed.getAsJsonArray("Works").add(work);
        addStudyRow(work);
        return Reply.ok(new JsonObject());
    }

    /**
     * GET Key, WorkID (an assignment). The assignment, and for its teacher the class in
     * StudentInfo (answers in StudentList, the others in UndoneList), for a student of its classes
     * the limits in AnswerConstraint and the answer once sent.
     */
    Reply view(Request request) {
        return view(request, find("Works", request.intParam("WorkID", 0)));
    }

    /** GET Key, WorkID, ID (a web homework) and params (the page's data). As view. */
    Reply viewData(Request request) {
        return view(request, webWork(request));
    }

    private Reply view(Request request, JsonObject work) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        if (work == null || !mayView(user, work)) {
            return Reply.fail("作业不存在");
        }
        JsonObject result = new JsonObject();
        result.add("MediaWorkInfo", item(work, false));
        if (Store.userType(user) == TEACHER) {
            JsonArray done = new JsonArray();
            JsonArray undone = new JsonArray();
            for (JsonElement e : store.users) {
                JsonObject student = e.getAsJsonObject();
                if (Store.userType(student) != STUDENT || !inClasses(student, work)) {
                    continue;
                }
                JsonObject answer = answerOf(work, student);
                JsonObject info = student.getAsJsonObject("UserInfo");
                JsonObject row = new JsonObject();
                row.addProperty("StuID", info.get("UserId").getAsInt());
                row.add("StuName", info.get("NickName"));
                row.add("StuHead", info.get("Avatar"));
                row.addProperty("WorkID", answer == null ? 0 : answer.get("WorkID").getAsInt());
                row.addProperty("ScoreValue", answer == null ? 0 : answer.get("ScoreValue").getAsInt());
                (answer == null ? undone : done).add(row);
            }
            JsonObject students = new JsonObject();
            students.add("Score", score(0, null));
            students.add("StudentList", done);
            students.add("UndoneList", undone);
            result.add("StudentInfo", students);
        } else {
            result.add("AnswerConstraint", seed.getAsJsonObject("Scene").deepCopy());
            JsonObject answer = answerOf(work, user);
            if (answer != null) {
                result.add("Answer", item(answer, true));
            }
        }
        return Reply.ok(result);
    }

    /** POST Key, WorkID (an assignment), Desc, Date and the media. A student's one answer. */
    Reply answer(Request request) {
        return answer(request, find("Works", request.intParam("WorkID", 0)));
    }

    /** POST Key, WorkID, ID (a web homework), params (the page's data), Desc, Date and the media. As answer. */
    Reply answerData(Request request) {
        return answer(request, webWork(request));
    }

    private Reply answer(Request request, JsonObject work) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        if (work == null || Store.userType(user) != STUDENT || !inClasses(user, work)) {
            return Reply.fail("作业不存在");
        }
        if (answerOf(work, user) != null) {
            return Reply.fail("作业已提交");
        }
        JsonObject answer = new JsonObject();
        String error = readItem(request, answer);
        if (error != null) {
            return Reply.fail(error);
        }
        answer.addProperty("WorkID", ++nextId);
        answer.add("Work", work.get("WorkID"));
        if (work.has("Params")) {
            answer.add("Params", work.get("Params"));
        }
        answer.addProperty("Owner", user.get("UserName").getAsString());
        answer.addProperty("Time", request.param("Date").isEmpty() ? LocalDate.now().toString() : request.param("Date"));
        answer.addProperty("ScoreValue", 0);
        seed.getAsJsonArray("Answers").add(answer);
        return Reply.ok(new JsonObject());
    }

    /** GET Key, WorkID (an answer). The answer with its score, and the comment limits. */
    Reply viewAnswer(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject answer = find("Answers", request.intParam("WorkID", 0));
        if (answer == null || !isTeacherOf(user, answer)) {
            return Reply.fail("作业不存在");
        }
        JsonObject result = item(answer, true);
        result.add("CorrectConstraint", seed.getAsJsonObject("Scene").deepCopy());
        return Reply.ok(result);
    }

    /**
     * POST Key, WorkID (an answer), ScoreValue (one of the template's values above 0), Desc and
     * the media of the comment. An answer is scored once.
     */
    Reply addScore(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        JsonObject answer = find("Answers", request.intParam("WorkID", 0));
        if (answer == null || !isTeacherOf(user, answer)) {
            return Reply.fail("作业不存在");
        }
        if (answer.get("ScoreValue").getAsInt() != 0) {
            return Reply.fail("作业已评分");
        }
        int value = request.intParam("ScoreValue", 0);
        boolean known = false;
        for (JsonElement e : seed.getAsJsonObject("Score").getAsJsonArray("Option")) {
            known |= value > 0 && e.getAsJsonObject().get("Value").getAsInt() == value;
        }
        if (!known) {
            return Reply.fail("请选择评分");
        }
        JsonObject comment = new JsonObject();
        String error = readItem(request, comment);
        if (error != null) {
            return Reply.fail(error);
        }
        comment.add("WorkID", answer.get("WorkID"));
        comment.addProperty("Owner", user.get("UserName").getAsString());
        comment.addProperty("Time", LocalDate.now().toString());
        answer.addProperty("ScoreValue", value);
        answer.add("CorrectInfo", comment);
        return Reply.ok(new JsonObject());
    }

    /**
     * Reads Desc and the numbered media of a request into item, within the scene's limits; the
     * error text when it is past them.
     */
    private String readItem(Request request, JsonObject item) {
        JsonObject scene = seed.getAsJsonObject("Scene");
        String desc = request.param("Desc");
        if (desc.length() > scene.get("TextLength").getAsInt()) {
            return "文字超过" + scene.get("TextLength").getAsInt() + "字";
        }
        JsonArray audios = new JsonArray();
        for (int i = 1; request.file("AudioFile" + i) != null; i++) {
            JsonObject audio = new JsonObject();
            audio.addProperty("AudioUrl", store.urlOf(request.file("AudioFile" + i)));
            int duration = request.intParam("AudioDuration" + i, 0);
            if (duration > scene.get("AudioDuration").getAsInt()) {
                return "语音超过" + scene.get("AudioDuration").getAsInt() + "秒";
            }
            audio.addProperty("AudioDuration", duration);
            audios.add(audio);
        }
        JsonArray images = new JsonArray();
        for (int i = 1; request.file("ImageFile" + i) != null; i++) {
            File file = request.file("ImageFile" + i);
            JsonObject image = new JsonObject();
            image.addProperty("Url", store.urlOf(file));
            BufferedImage bitmap = null;
            try {
                bitmap = ImageIO.read(file);
            } catch (IOException e) {
                // not an image ImageIO reads: no size
            }
            image.addProperty("Width", bitmap == null ? 0 : bitmap.getWidth());
            image.addProperty("Height", bitmap == null ? 0 : bitmap.getHeight());
            images.add(image);
        }
        JsonArray videos = new JsonArray();
        for (int i = 1; request.file("VideoFile" + i) != null; i++) {
            JsonObject video = new JsonObject();
            video.addProperty("VideoUrl", store.urlOf(request.file("VideoFile" + i)));
            File thumb = request.file("VideoThum" + i);
            video.addProperty("VideoThum", thumb == null ? "" : store.urlOf(thumb));
            video.addProperty("VideoDuration", request.param("VideoDuration" + i));
            videos.add(video);
        }
        if (audios.size() > scene.get("AudioNum").getAsInt() || images.size() > scene.get("ImageNum").getAsInt()
                || videos.size() > scene.get("VideoNum").getAsInt()) {
            return "超过作业的数量限制";
        }
        if (desc.isEmpty() && audios.size() == 0 && images.size() == 0 && videos.size() == 0) {
            return "请输入内容";
        }
        item.addProperty("Desc", desc);
        item.add("AudioFile", audios);
        item.add("ImageFile", images);
        item.add("VideoFile", videos);
        return null;
    }

    /** The work item the app reads; an answer's with its Score. */
    private JsonObject item(JsonObject data, boolean withScore) {
        JsonObject owner = store.user(data.get("Owner").getAsString()).getAsJsonObject("UserInfo");
        JsonObject item = new JsonObject();
        item.add("WorkID", data.get("WorkID"));
        item.addProperty("OwnerId", owner.get("UserId").getAsInt());
        item.add("OwnerName", owner.get("NickName"));
        item.add("OwnerHeadUrl", owner.get("Avatar"));
        item.add("Desc", data.get("Desc"));
        item.add("Time", data.get("Time"));
        item.add("AudioFile", data.get("AudioFile").deepCopy());
        item.add("ImageFile", data.get("ImageFile").deepCopy());
        item.add("VideoFile", data.get("VideoFile").deepCopy());
        if (withScore) {
            JsonObject comment = data.has("CorrectInfo") ? data.getAsJsonObject("CorrectInfo") : null;
            item.add("Score", score(data.get("ScoreValue").getAsInt(), comment == null ? null : item(comment, false)));
        }
        return item;
    }

    private JsonObject score(int value, JsonObject correctInfo) {
        JsonObject score = seed.getAsJsonObject("Score").deepCopy();
        score.addProperty("ScoreValue", value);
        if (correctInfo != null) {
            score.add("CorrectInfo", correctInfo);
        }
        return score;
    }

    /** Puts the assignment in the study list, newest first, for its class when it has one. */
    private void addStudyRow(JsonObject work) {
        JsonObject row = new JsonObject();
        row.add("ParentId", work.get("ItemId"));
        row.addProperty("Id", work.get("WorkID").getAsString());
        row.addProperty("Type", STUDY_HOMEWORK);
        row.add("Title", work.get("Title"));
        row.addProperty("ImgUrl", store.base + "/files/image.png");
        row.add("Time", work.get("Time"));
        JsonArray classIds = work.getAsJsonArray("ClassIds");
        if (classIds.size() == 1) {
            row.add("ClassId", classIds.get(0));
        }
        store.study.getAsJsonArray("Items").asList().add(0, row);
    }

    private JsonObject studyItem(String id) {
        for (JsonElement e : store.study.getAsJsonArray("Items")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("WorkID").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The web homework of ID with the page's params, answered apart for each params. */
    private JsonObject webWork(Request request) {
        JsonObject work = find("WebWorks", request.intParam("ID", 0));
        if (work == null) {
            return null;
        }
        work = work.deepCopy();
        work.addProperty("Params", request.param("params"));
        return work;
    }

    private JsonObject answerOf(JsonObject work, JsonObject student) {
        for (JsonElement e : seed.getAsJsonArray("Answers")) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("Work").getAsInt() == work.get("WorkID").getAsInt()
                    && answer.get("Owner").getAsString().equals(student.get("UserName").getAsString())
                    && Objects.equals(answer.get("Params"), work.get("Params"))) {
                return answer;
            }
        }
        return null;
    }

    private static boolean inClasses(JsonObject user, JsonObject work) {
        List<String> classIds = Store.classIds(user);
        for (JsonElement id : work.getAsJsonArray("ClassIds")) {
            if (classIds.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean mayView(JsonObject user, JsonObject work) {
        return Store.userType(user) == TEACHER
                ? work.get("Owner").getAsString().equals(user.get("UserName").getAsString())
                : inClasses(user, work);
    }

    private boolean isTeacherOf(JsonObject user, JsonObject answer) {
        JsonObject work = find(answer.has("Params") ? "WebWorks" : "Works", answer.get("Work").getAsInt());
        return Store.userType(user) == TEACHER && work != null && mayView(user, work);
    }
}
