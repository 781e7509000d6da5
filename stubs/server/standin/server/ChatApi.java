// Part of the backend stand-in (stubs/server).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the chat between students and teachers (GetTalkList_7_0,
 * GetChatList_7_0, AddChat_7_0, ForwardChat, RecallChatMessage) and the mailbox (GetMailTalkList,
 * GetMailChatList, AddMailChat, ForwardMailChat), whose principal side is user "0". Messages are
 * kept in memory from the seed data/chat.json, so what one side sends the other side reads.
 */
final class ChatApi {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SOUND = 1;
    private static final int TYPE_PHOTO = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_SOUND_IMAGE = 4;
    private static final int TYPE_RECALL = 6;
    private static final int TYPE_BOOK = 7;
    private static final String MAILBOX = "0";

    private final Store store;
    private final JsonObject seed;
    private final List<JsonObject> chat = new ArrayList<>();
    private final List<JsonObject> mail = new ArrayList<>();
    private int lastId;

    ChatApi(Store store) {
        this.store = store;
        try {
            seed = store.load("chat.json").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("Chat")) {
            chat.add(message(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("Mail")) {
            mail.add(message(e.getAsJsonObject()));
        }
    }

    /** GET Key. Result.List: the user's classes, each with the users of the other side in it. */
    Reply talkList(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(contacts(user, false));
    }

    /** GET Key. For the principal side: the classes of the users who wrote letters. */
    Reply mailTalkList(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        return Reply.ok(contacts(user, true));
    }

    /** GET Key, UserId, LastId, PageSize. Result: BtnName, BtnUrl and Data, the newer messages ascending. */
    Reply chatList(Request request) {
        return list(request, false);
    }

    Reply mailChatList(Request request) {
        return list(request, true);
    }

    /** POST multipart Key, UserId (receivers joined by ','), FileType and the fields and files of that type. */
    Reply addChat(Request request) throws IOException {
        return add(request, false);
    }

    Reply addMailChat(Request request) throws IOException {
        return add(request, true);
    }

    /** POST Key, UserId (targets joined by ','), id: copies the message to each target. */
    Reply forwardChat(Request request) {
        return forward(request, false);
    }

    Reply forwardMailChat(Request request) {
        return forward(request, true);
    }

    /** POST Key, ChatID (ids joined by ','): puts a recall marker after each of the sender's messages. */
    Reply recallChat(Request request) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String me = idOf(user);
        JsonArray result = new JsonArray();
        for (String id : request.param("ChatID").split(",")) {
            for (JsonObject m : new ArrayList<>(chat)) {
                if (id.trim().equals(m.get("Id").getAsString()) && me.equals(m.get("SenderId").getAsString())) {
                    JsonObject marker = newMessage(me, m.get("ReceiverId").getAsString(), TYPE_RECALL);
                    marker.addProperty("Content", "撤回了一条消息");
                    marker.addProperty("RecallChatId", m.get("Id").getAsInt());
                    chat.add(marker);
                    JsonObject done = new JsonObject();
                    done.addProperty("ChatId", m.get("Id").getAsInt());
                    result.add(done);
                }
            }
        }
        if (result.size() == 0) {
            return Reply.fail("消息不存在");
        }
        return Reply.ok(result);
    }

    /** The highest message id the user can read in the chat (type 3) or in the mailbox (type 18). */
    int lastIdOf(JsonObject user, int type) {
        boolean mailbox = type == 18;
        String me = self(user, mailbox);
        int max = 0;
        for (JsonObject m : mailbox ? mail : chat) {
            if (me.equals(m.get("SenderId").getAsString()) || me.equals(m.get("ReceiverId").getAsString())) {
                max = Math.max(max, m.get("Id").getAsInt());
            }
        }
        return max;
    }

    private JsonObject contacts(JsonObject user, boolean mailbox) {
        String me = self(user, mailbox);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement c : user.getAsJsonArray("ClassInfo")) {
            JsonObject group = new JsonObject();
            group.addProperty("ClassId", c.getAsJsonObject().get("Id").getAsString());
            group.addProperty("ClassName", c.getAsJsonObject().get("Name").getAsString());
            group.add("UserList", new JsonArray());
            groups.put(group.get("ClassId").getAsString(), group);
        }
        for (JsonElement e : store.users) {
            JsonObject other = e.getAsJsonObject();
            String otherId = idOf(other);
            if (other == user || Store.userType(other) == Store.userType(user)) {
                continue;
            }
            List<JsonObject> talk = conversation(mailbox ? mail : chat, me, otherId, 0);
            if (mailbox && talk.isEmpty()) {
                continue;
            }
            for (String classId : Store.classIds(other)) {
                JsonObject group = groups.get(classId);
                if (group == null) {
                    continue;
                }
                JsonObject contact = new JsonObject();
                contact.addProperty("UserId", otherId);
                contact.addProperty("NickName", other.getAsJsonObject("UserInfo").get("NickName").getAsString());
                contact.addProperty("HeadImg", other.getAsJsonObject("UserInfo").get("Avatar").getAsString());
                JsonObject last = talk.isEmpty() ? null : talk.get(talk.size() - 1);
                contact.addProperty("LastId", last == null ? 0 : last.get("Id").getAsInt());
                contact.addProperty("LastTime", last == null ? "" : last.get("AddTime").getAsString());
                contact.addProperty("Content", last == null ? "" : last.get("Content").getAsString());
                contact.addProperty("ChatType", last == null ? 0 : last.get("Type").getAsInt());
                contact.addProperty("MaySend", seed.get("MaySend").getAsInt());
                group.getAsJsonArray("UserList").add(contact);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            if (group.getAsJsonArray("UserList").size() > 0) {
                list.add(group);
            }
        }
        JsonObject result = new JsonObject();
        result.add("List", list);
        return result;
    }

    private Reply list(Request request, boolean mailbox) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String friend = request.param("UserId");
        int pageSize = Math.max(1, request.intParam("PageSize", 100));
        List<JsonObject> talk = conversation(mailbox ? mail : chat, self(user, mailbox), friend, request.intParam("LastId", 0));
        JsonArray data = new JsonArray();
        for (int i = 0; i < talk.size() && i < pageSize; i++) {
            data.add(talk.get(i));
        }
        JsonObject button = seed.getAsJsonObject("Buttons").getAsJsonObject(friend);
        JsonObject result = new JsonObject();
        result.addProperty("BtnName", button == null ? "" : button.get("BtnName").getAsString());
        result.addProperty("BtnUrl", button == null ? "" : button.get("BtnUrl").getAsString());
        result.add("Data", data);
        return Reply.ok(result);
    }

    private Reply add(Request request, boolean mailbox) throws IOException {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        int type = request.intParam("FileType", -1);
        JsonObject content = new JsonObject();
        File file = request.file("file1");
        File thumb = request.file("VideoThumb");
        if (type == TYPE_TEXT) {
            if (request.param("Content").trim().isEmpty()) {
                return Reply.fail("内容不能为空");
            }
            content.addProperty("Content", request.param("Content"));
        } else if (type == TYPE_SOUND || type == TYPE_PHOTO || type == TYPE_VIDEO || type == TYPE_SOUND_IMAGE) {
            if (file == null || ((type == TYPE_VIDEO || type == TYPE_SOUND_IMAGE) && thumb == null)) {
                return Reply.fail("文件上传失败");
            }
            String[] labels = {"", "[语音]", "[图片]", "[视频]", "[图片配音]"};
            content.addProperty("Content", labels[type]);
            content.addProperty("Url", store.urlOf(file));
            content.addProperty("Duration", request.intParam("Duration", 0));
            File image = type == TYPE_PHOTO ? file : thumb;
            if (image != null) {
                content.addProperty("SmallImg", store.urlOf(image));
                BufferedImage size = ImageIO.read(image);
                content.addProperty("Width", size == null ? 0 : size.getWidth());
                content.addProperty("Height", size == null ? 0 : size.getHeight());
            }
        } else if (type == TYPE_BOOK) {
            JsonObject books = store.study.getAsJsonObject("Books");
            JsonObject book = books == null ? null : books.getAsJsonObject(request.param("BookId"));
            if (book == null) {
                return Reply.fail("绘本不存在");
            }
            content.addProperty("Content", book.get("Name").getAsString());
            content.addProperty("SmallImg", book.get("ImgUrl").getAsString());
            content.addProperty("BookId", request.intParam("BookId", 0));
        } else {
            return Reply.fail("不支持的消息类型");
        }
        return send(user, request.param("UserId"), type, content, mailbox);
    }

    private Reply forward(Request request, boolean mailbox) {
        JsonObject user = store.userOf(request);
        if (user == null) {
            return Reply.fail(Store.KEY_INVALID);
        }
        String me = self(user, mailbox);
        for (JsonObject m : mailbox ? mail : chat) {
            if (m.get("Id").getAsString().equals(request.param("id"))
                    && (me.equals(m.get("SenderId").getAsString()) || me.equals(m.get("ReceiverId").getAsString()))) {
                return send(user, request.param("UserId"), m.get("Type").getAsInt(), m, mailbox);
            }
        }
        return Reply.fail("消息不存在");
    }

    /** One message from the user to each receiver; Result: [{UserId, ChatId}]. */
    private Reply send(JsonObject user, String receivers, int type, JsonObject content, boolean mailbox) {
        String me = self(user, mailbox);
        List<JsonObject> sent = new ArrayList<>();
        for (String receiver : receivers.split(",")) {
            receiver = receiver.trim();
            if (receiver.isEmpty() || receiver.equals(me) || !(MAILBOX.equals(receiver) ? mailbox : exists(receiver))) {
                return Reply.fail("接收人不存在");
            }
            JsonObject m = newMessage(me, receiver, type);
            for (String key : new String[]{"Content", "Url", "SmallImg", "Duration", "Width", "Height", "BookId"}) {
                if (content.has(key)) {
                    m.add(key, content.get(key));
                }
            }
            sent.add(m);
        }
        JsonArray result = new JsonArray();
        for (JsonObject m : sent) {
            (mailbox ? mail : chat).add(m);
            JsonObject r = new JsonObject();
            r.addProperty("UserId", m.get("ReceiverId").getAsString());
            r.addProperty("ChatId", m.get("Id").getAsInt());
            result.add(r);
        }
        return Reply.ok(result);
    }

    /** The messages between me and friend with an id above lastId, ascending. */
    private static List<JsonObject> conversation(List<JsonObject> messages, String me, String friend, int lastId) {
        List<JsonObject> talk = new ArrayList<>();
        for (JsonObject m : messages) {
            String sender = m.get("SenderId").getAsString();
            String receiver = m.get("ReceiverId").getAsString();
            if (m.get("Id").getAsInt() > lastId
                    && ((sender.equals(me) && receiver.equals(friend)) || (sender.equals(friend) && receiver.equals(me)))) {
                talk.add(m);
            }
        }
        return talk;
    }

    /** In the mailbox everyone but a student writes as the principal side, "0". */
    private static String self(JsonObject user, boolean mailbox) {
        return mailbox && Store.userType(user) != 0 ? MAILBOX : idOf(user);
    }

    private static String idOf(JsonObject user) {
        return user.getAsJsonObject("UserInfo").get("UserId").getAsString();
    }

    private boolean exists(String userId) {
        for (JsonElement e : store.users) {
            if (idOf(e.getAsJsonObject()).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject newMessage(String sender, String receiver, int type) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", ++lastId);
        m.addProperty("Type", type);
        m.addProperty("SenderId", sender);
        m.addProperty("ReceiverId", receiver);
        m.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return message(m);
    }

    /** The message with every key the app's parser reads. */
    private JsonObject message(JsonObject m) {
        lastId = Math.max(lastId, m.get("Id").getAsInt());
        String[] texts = {"Content", "Url", "SmallImg"};
        String[] ints = {"Duration", "Width", "Height", "BookId", "RecallChatId"};
        for (String key : texts) {
            if (!m.has(key)) {
                m.addProperty(key, "");
            }
        }
        for (String key : ints) {
            if (!m.has(key)) {
                m.addProperty(key, 0);
            }
        }
        return m;
    }
}
