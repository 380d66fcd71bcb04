// Backend stand-in (not the app's code): plant notes. A user keeps one notebook per plant of the
// gallery (a name typed for a plant not in the gallery adds that plant); a notebook holds notes
// (HTML as the app sends it, with the addresses of the pictures it uploaded to the storage).
// Shared notes open as the pages plant_note.aspx?id= and plant_notes.aspx?ids=.
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesOps {
    private static final Map<BackendServer, NotesOps> BY_SERVER = new WeakHashMap<>();
    private static final int PAGE = 20;

    public static class Notebook {
        public final String id, userId, plantId;
        public final String name, image;
        /** Oldest first. */
        public final List<Note> notes = new ArrayList<>();

        Notebook(String id, String userId, String plantId, String name, String image) {
            this.id = id;
            this.userId = userId;
            this.plantId = plantId;
            this.name = name;
            this.image = image;
        }
    }

    public static class Note {
        public final String id;
        public String content, firstPictureUrl;
        public final LocalDateTime time;

        Note(String id, String content, String firstPictureUrl, LocalDateTime time) {
            this.id = id;
            this.content = content;
            this.firstPictureUrl = firstPictureUrl;
            this.time = time;
        }
    }

    private final Data data;
    /** Every user's notebooks, oldest first. */
    public final List<Notebook> notebooks = new ArrayList<>();

    NotesOps(BackendServer server) {
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("GetPlantDiaryNoteList", this::notebookList);
        server.register("AddPlantDiaryNote", this::addNotebook);
        server.register("DelPlantDiaryNote", this::delNotebook);
        server.register("GetPlantDiaryList", this::noteList);
        server.register("AddPlantDiary", this::addNote);
        server.register("ModifyPlantDiary", this::modifyNote);
        server.register("DelPlantDiary", this::delNote);
        server.page("plant_note.aspx", query -> page(query.get("id")));
        server.page("plant_notes.aspx", query -> page(query.get("ids")));
    }

    public static NotesOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    private Object notebookList(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notebook book : notebooks) {
            if (!book.userId.equals(user.id)) continue;
            Data.Plant plant = data.plantById(book.plantId);
            String image = plant != null && !plant.bitmap.isEmpty() ? plant.bitmap : book.image;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", book.id);
            item.put("image", image.isEmpty() ? "0" : image);
            item.put("name", book.name);
            list.add(item);
        }
        return list;
    }

    /** The plant's notebook (started now if it has none); a new name adds the plant to the gallery. */
    private Object addNotebook(Form form) throws Fail {
        Data.User user = data.session(form);
        String name = form.get("name").trim();
        if (name.isEmpty()) throw new Fail("3", "请输入植物名称");
        Data.Plant plant;
        if (form.get("plantId").isEmpty()) {
            plant = data.addPlant(user, name);
        } else {
            plant = data.plantById(form.get("plantId"));
            if (plant == null || !plant.userId.equals(user.id)) throw new Fail("3", "没有这株植物");
            for (Notebook book : notebooks) if (book.plantId.equals(plant.id)) return book.id;
        }
        Notebook book = new Notebook(data.newId(), user.id, plant.id, name, form.get("image"));
        notebooks.add(book);
        return book.id;
    }

    private Object delNotebook(Form form) throws Fail {
        notebooks.remove(notebook(data.session(form), form.get("id")));
        return null;
    }

    /** Newest first, older than lastId ("0": from the newest); keyWord matches the text. */
    private Object noteList(Form form) throws Fail {
        Notebook book = notebook(data.session(form), form.get("noteId"));
        long before = form.getInt("lastId", 0) > 0 ? form.getInt("lastId", 0) : Long.MAX_VALUE;
        String keyWord = unescape(form.get("keyWord")).trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = book.notes.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Note note = book.notes.get(i);
            if (Long.parseLong(note.id) >= before) continue;
            if (!keyWord.isEmpty() && !text(note.content).contains(keyWord)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", note.id);
            item.put("content", note.content);
            item.put("firstPictureUrl", note.firstPictureUrl);
            item.put("year", String.valueOf(note.time.getYear()));
            item.put("month", String.format("%02d", note.time.getMonthValue()));
            item.put("day", String.valueOf(note.time.getDayOfMonth()));
            item.put("time", String.format("%02d:%02d", note.time.getHour(), note.time.getMinute()));
            item.put("weekDay", String.valueOf(note.time.getDayOfWeek().getValue() % 7));
            list.add(item);
        }
        return list;
    }

    private Object addNote(Form form) throws Fail {
        Notebook book = notebook(data.session(form), form.get("noteId"));
        String content = content(form);
        book.notes.add(new Note(data.newId(), content, firstPicture(form, content), LocalDateTime.now()));
        return null;
    }

    private Object modifyNote(Form form) throws Fail {
        Note note = note(data.session(form), form.get("id")).getValue();
        note.content = content(form);
        note.firstPictureUrl = firstPicture(form, note.content);
        return null;
    }

    private Object delNote(Form form) throws Fail {
        Map.Entry<Notebook, Note> found = note(data.session(form), form.get("id"));
        found.getKey().notes.remove(found.getValue());
        return null;
    }

    /** The note's HTML, refused when it holds neither text nor a picture. */
    private static String content(Form form) throws Fail {
        String content = form.get("content");
        if (text(content).trim().isEmpty() && !content.contains("<img")) throw new Fail("3", "请输入笔记内容");
        return content;
    }

    /** The first picture's address; a picture of the storage must have been uploaded. */
    private String firstPicture(Form form, String content) throws Fail {
        String url = form.get("firstPictureUrl").trim();
        Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(content);
        List<String> pictures = new ArrayList<>();
        while (img.find()) pictures.add(img.group(1));
        if (!url.isEmpty()) pictures.add(url);
        for (String picture : pictures) {
            if (!picture.startsWith("http")) throw new Fail("3", "图片未上传");
            String key = java.net.URI.create(picture).getPath().replaceFirst("^/", "");
            if (picture.contains(".aliyuncs.com/") && !data.objects.containsKey(key)) throw new Fail("3", "图片未上传");
        }
        return url;
    }

    private Notebook notebook(Data.User user, String id) throws Fail {
        for (Notebook book : notebooks) if (book.id.equals(id) && book.userId.equals(user.id)) return book;
        throw new Fail("3", "没有这个笔记本");
    }

    private Map.Entry<Notebook, Note> note(Data.User user, String id) throws Fail {
        for (Notebook book : notebooks)
            if (book.userId.equals(user.id))
                for (Note note : book.notes) if (note.id.equals(id)) return Map.entry(book, note);
        throw new Fail("3", "没有这条笔记");
    }

    /** The shared notes (ids joined by ','), or null when none of them exists. */
    private String page(String ids) {
        StringBuilder body = new StringBuilder();
        for (String id : ids.split(","))
            for (Notebook book : notebooks)
                for (Note note : book.notes)
                    if (note.id.equals(id.trim()))
                        body.append("<h3>").append(book.name).append(" ").append(note.time.toLocalDate()).append("</h3><div>")
                                .append(unescape(note.content)).append("</div>");
        if (body.length() == 0) return null;
        return "<html><head><meta charset=\"utf-8\"><title>植物笔记</title></head><body>" + body + "</body></html>";
    }

    /** Undoes the app's \\uXXXX escapes. */
    static String unescape(String text) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{3,4})").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        m.appendTail(out);
        return out.toString();
    }

    /** The text of the HTML, without its tags. */
    private static String text(String html) {
        return unescape(html).replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }
}
