// Part of the backend stand-in (stubs/server).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small working server on the JDK's own HTTP server.
 * Routes on the path after /api/ (the host is ignored), keeps its data in memory from the seed
 * files in stubs/server/standin/server/data, and serves the media files and the uploads at
 * /files/NAME and /uploads/NAME on its own address.
 */
public class StandInServer {

    /** Seed data, relative to the working directory (the project root). */
    static final String DATA_DIR = "stubs/server/standin/server/data";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    /** Lower-case path after /api/ → handler; a path ending in "/*" matches its first segment. */
    private final Map<String, Route> routes = new HashMap<>();
    /** Lower-case path after /api/ → how many calls it had, for the tests to see what reached it. */
    private final Map<String, Integer> calls = new HashMap<>();

    private StandInServer(HttpServer http, ExecutorService executor, Store store) throws IOException {
        this.http = http;
        this.executor = executor;
        this.store = store;

        AccountApi account = new AccountApi(store);
        route("login_7_0.ashx", account::login);

        HomeApi home = new HomeApi(store);
        route("GetHomePage_8_0.ashx", home::homePage);

        ListApi lists = new ListApi(store);
        route("GetMeList.ashx", lists::meList);
        route("GetJxList_7_1.ashx", lists::jxList);

        StudyApi study = new StudyApi(store);
        route("GetStudyItem_8_0.ashx", study::studyItems);
        route("GetStudyItem_7_0.ashx", study::studyItems);
        route("GetDrawBook.ashx", study::drawBook);
        route("getWordInfo.ashx", study::wordInfo);
        route("AddStudySituation.ashx", study::addStudy);

        WorkApi work = new WorkApi(store);
        route("getMediaWorkScene.ashx", work::scene);
        route("AssignMediaWork.ashx", work::assign);
        route("viewMediaWork.ashx", work::view);
        route("doMediaWork.ashx", work::answer);
        route("viewStuMediaWork.ashx", work::viewAnswer);
        route("addMediaWorkScore.ashx", work::addScore);
        route("viewMediaData.ashx", work::viewData);
        BookApi books = new BookApi(store);
        route("UploadPictureBook.ashx", books::upload);
        route("ShowPictureBook.ashx", books::show);

        AppApi app = new AppApi(store, home, study, lists);
        route("getAdvertisementInfo.ashx", app::advertisement);
        route("GetNewVersion.ashx", app::newVersion);
        route("GetNewList_7_1.ashx", app::newList);

        ChatApi chat = new ChatApi(store);
        lists.chat = chat;
        route("GetTalkList_7_0.ashx", chat::talkList);
        route("GetMailTalkList.ashx", chat::mailTalkList);
        route("GetChatList_7_0.ashx", chat::chatList);
        route("GetMailChatList.ashx", chat::mailChatList);
        route("AddChat_7_0.ashx", chat::addChat);
        route("AddMailChat.ashx", chat::addMailChat);
        route("ForwardChat.ashx", chat::forwardChat);
        route("ForwardMailChat.ashx", chat::forwardMailChat);
        route("RecallChatMessage.ashx", chat::recallChat);

        MeApi me = new MeApi(store);
        route("UpdateHeadImg_7_0.ashx", me::updateHeadImg);
        route("UpdateUserInfo_7_0.ashx", me::updateUserInfo);
        route("UpdatePassword_7_0.ashx", me::updatePassword);
        route("feedback.ashx", me::feedback);
        route("getAlbumList.ashx", me::albumList);
        route("deletePicture.ashx", me::deletePicture);
        route("geocoderStatistics.ashx", me::geocoderStatistics);

        TrendsApi trends = new TrendsApi(store, me);
        lists.trends = trends;
        route("get_trends_list_page.ashx", trends::list);
        route("get_class_trends_list_page.ashx", trends::classList);
        route("get_user_trends_list_page.ashx", trends::userList);
        route("get_trend.ashx", trends::trend);
        route("trends_add.ashx", trends::add);
        route("trends_delete.ashx", trends::delete);
        route("trends_comment.ashx", trends::comment);
        route("trends_comment_delete.ashx", trends::deleteComment);
        route("upload_trends_cover.ashx", trends::uploadCover);
        route("savePicture.ashx", trends::savePicture);
        WebApi web = new WebApi(store);
        // the homework screen's answer has an ID; the page's own upload has none
        route("uploadMediaData.ashx", r -> r.param("ID").isEmpty() ? web.uploadMediaData(r) : work.answerData(r));
        route("UploadAudio.ashx", web::uploadAudio);
        route("ufile/*", web::cloudFile);

        Pages pages = new Pages(store);
        route("userLogin", pages::login);
        route("UserReg/*", pages::register);
        route("MobilePage/ResetPwd.aspx", pages::resetPassword);
        route("protocal.ashx", pages::protocol);
        route("privacy.ashx", pages::privacy);
        route("v3/homework/AssignWebWork", pages::assignWork);

        LiveApi live = new LiveApi(store);
        route("getLiveResource.ashx", live::liveResource);
        route("v3/applive/ShowLiveInfo", live::showLiveInfo);

        http.createContext("/api/", this::api);
        http.createContext("/pages/", exchange -> send(exchange, pages.page(exchange.getRequestURI().getPath())));
        http.createContext("/files/", exchange -> sendFile(exchange, new File(store.dataDir, "files"), "/files/"));
        http.createContext("/uploads/", exchange -> sendFile(exchange, store.uploadDir, "/uploads/"));
    }

    /** Starts on a free loopback port. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        File uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        StandInServer server = new StandInServer(http, executor, new Store(base, new File(DATA_DIR), uploadDir));
        http.start();
        return server;
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return store.base;
    }

    /** How many calls the endpoint (path after /api/) has had. */
    public int calls(String path) {
        synchronized (store) {
            return calls.getOrDefault(path.toLowerCase(Locale.ROOT), 0);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] uploads = store.uploadDir.listFiles();
        if (uploads != null) {
            for (File f : uploads) {
                f.delete();
            }
        }
        store.uploadDir.delete();
    }

    private void route(String path, Route route) {
        routes.put(path.toLowerCase(Locale.ROOT), route);
    }

    private void api(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange, store);
            String path = request.path.toLowerCase(Locale.ROOT);
            Route route = routes.get(path);
            if (route == null && path.indexOf('/') > 0) {
                route = routes.get(path.substring(0, path.indexOf('/')) + "/*");
            }
            if (route == null) {
                reply = Reply.fail("接口不存在: " + request.path);
                reply.status = 404;
            } else {
                synchronized (store) {
                    calls.merge(path, 1, Integer::sum);
                    reply = route.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail("服务器错误: " + e);
            reply.status = 500;
        }
        System.out.println("standin: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + reply.status);
        send(exchange, reply);
    }

    private static void sendFile(HttpExchange exchange, File dir, String prefix) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, Reply.html(404, "404", "<p>文件不存在: " + Pages.escape(name) + "</p>"));
            return;
        }
        send(exchange, new Reply(200, Reply.typeOf(name), Files.readAllBytes(file.toPath())));
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
        }
        exchange.close();
    }

    /** One endpoint. */
    interface Route {
        Reply handle(Request request) throws IOException;
    }
}
