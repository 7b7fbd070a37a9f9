// Part of the replacement of the app's API server: publishing (picture posts, sentence and subtitle posts whose
// pictures it draws, posts whose pictures the app drew), the review queue (/checkpost), and what the publishing
// screens pick from: sentence and subtitle templates and topics from seed.json. Template pictures come from
// pictures/<picture> beside seed.json when shipped, else are blank placeholders made at start (java.awt, headless).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import server.ApiServer.ApiError;
import server.Store.Post;
import server.Store.User;

public class PublishApi {
	/** Width the app shows pictures at; a post's attr is its picture's height at this width. */
	static final int WIDTH = 460;
	/** Sentence pictures are 460×428 (PublishSentenceActivity). */
	static final int SENTENCE_HEIGHT = 428;
	static final int SENTENCES_PER_PAGE = 8;
	static final int TEMPLATES_PER_PAGE = 9;
	static final int TOPICS_PER_PAGE = 6;
	/** Blank placeholders by "width×height×transparent", made once per JVM. */
	private static final Map<String, byte[]> BLANKS = new ConcurrentHashMap<>();

	/** A kept picture: its file name, height at WIDTH, and whether it is a GIF. */
	private record Picture(String name, int attr, boolean gif) {
	}

	private final ApiServer server;
	private final Store store;
	private final Map<String, JSONObject> sentences = new LinkedHashMap<>();
	private final Map<String, JSONObject> subtitles = new LinkedHashMap<>();
	private final Map<String, JSONObject> topics = new LinkedHashMap<>();

	private PublishApi(ApiServer server) throws IOException {
		this.server = server;
		this.store = server.getStore();
		for (JSONObject s : seedList("sentences")) {
			sentences.put(s.getString("id"), s);
			storeTemplatePicture(s, SENTENCE_HEIGHT, true);
		}
		for (JSONObject t : seedList("subtitles")) {
			subtitles.put(t.getString("id"), t);
			storeTemplatePicture(t, y(t, t.getIntValue("num")) + 12, false);
		}
		for (JSONObject t : seedList("topics"))
			topics.put(t.getString("tag_id"), t);
	}

	public static void register(ApiServer server) throws IOException {
		PublishApi api = new PublishApi(server);
		server.route("/addart/tp", req -> api.addPicture(req, "tp"));
		server.route("/addart/pz", req -> api.addPicture(req, "pz"));
		server.route("/addart/yjh", api::addSentence);
		server.route("/addart/zm", api::addSubtitle);
		server.route("/addart/newzm", req -> api.addDrawn(req, "newzm"));
		server.route("/addart/newtc", req -> api.addDrawn(req, "newtc"));
		server.route("/checkpost", api::checkPost);
		server.route("/getyijulist/", api::sentenceList);
		server.route("/getyiju/", api::sentencePicture);
		server.route("/getpreyiju/", api::sentencePreview);
		server.route("/getnewtemplist/", api::subtitleList);
		server.route("/gettemplate/", api::subtitleTemplate);
		server.route("/allact/", api::topicList);
	}

	private List<JSONObject> seedList(String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = store.seed.getJSONArray(key);
		if (array != null)
			for (int i = 0; i < array.size(); i++)
				list.add(array.getJSONObject(i));
		return list;
	}

	/** Keeps the template's picture under its seed name: the shipped file, else a blank placeholder. */
	private void storeTemplatePicture(JSONObject template, int height, boolean transparent) throws IOException {
		String name = template.getString("picture");
		byte[] data = ApiServer.seedPicture(name);
		if (data == null)
			data = BLANKS.computeIfAbsent(WIDTH + "×" + height + "×" + transparent, k -> png(blank(height, transparent)));
		store.putFile(name, data);
	}

	private static BufferedImage blank(int height, boolean transparent) {
		BufferedImage img = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_ARGB);
		if (!transparent) {
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, WIDTH, height);
			g.dispose();
		}
		return img;
	}

	// publishing

	private Object addPicture(Request req, String kind) throws IOException {
		User author = server.requireLogin(req);
		String title = req.param("title").trim();
		Request.Upload pic = req.files.get("pic");
		boolean hasPic = pic != null && pic.data().length > 0;
		if (title.isEmpty() && !hasPic)
			throw new ApiError("请填写标题或选择图片");
		addPost(req, author, kind, title, hasPic ? keep(pic.data()) : null);
		return ApiServer.ok();
	}

	private Object addSentence(Request req) throws IOException {
		User author = server.requireLogin(req);
		String text = req.param("title").trim();
		JSONObject template = template(sentences, req.param("tmp_id"));
		if (text.isEmpty())
			throw new ApiError("内容不能为空");
		BufferedImage picture = read(store.file(template.getString("picture")));
		BufferedImage img = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		g.setColor(color(req.param("color")));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(picture, 0, 0, null);
		drawSentence(g, img, text);
		addPost(req, author, "yjh", text, keep(png(img)));
		return ApiServer.ok();
	}

	private Object addSubtitle(Request req) throws IOException {
		User author = server.requireLogin(req);
		JSONObject template = template(subtitles, req.param("tmp_id"));
		int num = template.getIntValue("num");
		boolean any = false;
		for (int i = 1; i <= num; i++)
			any |= !req.param("text" + i).trim().isEmpty();
		if (!any)
			throw new ApiError("字幕不能为空");
		BufferedImage picture = read(store.file(template.getString("picture")));
		BufferedImage img = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		g.drawImage(picture, 0, 0, null);
		float scale = img.getWidth() / (float) WIDTH;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.round(24 * scale)));
		for (int i = 1; i <= num; i++)
			drawLine(g, req.param("text" + i).trim(), img.getWidth() / 2, Math.round(y(template, i) * scale));
		g.dispose();
		addPost(req, author, "zm", req.param("title").trim(), keep(png(img)));
		return ApiServer.ok();
	}

	/** newzm / newtc: the app drew the picture. The author is the uid+token user, else the getmsgsuid one, else nobody. */
	private Object addDrawn(Request req, String kind) throws IOException {
		User author = store.authenticate(req.param("uid"), req.param("token"));
		if (author == null)
			author = store.findById(req.param("getmsgsuid"));
		Request.Upload pic = req.files.get("pic");
		if (pic == null || pic.data().length == 0)
			throw new ApiError("请选择图片");
		addPost(req, author, kind, req.param("title").trim(), keep(pic.data()));
		return ApiServer.ok();
	}

	/** A pending post; the tag is a topic's when tag_id names one, else the free text with tag_id "0". */
	private Post addPost(Request req, User author, String kind, String title, Picture pic) {
		String tag = req.param("tag").trim();
		String tagId = req.param("tag_id").trim();
		JSONObject topic = topics.get(tagId);
		if (topic != null)
			tag = topic.getString("tag");
		else
			tagId = "0";
		String type = pic == null ? "0" : pic.gif() ? "6" : "1";
		return store.addPost(author, "1".equals(req.param("anon")), kind, title, type, pic == null ? "" : pic.name(),
				pic == null ? 0 : pic.attr(), tag, tagId, req.param("tmp_id").trim());
	}

	/** Stores an uploaded or drawn picture; ApiError when it is no picture. */
	private Picture keep(byte[] data) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new ApiError("图片格式不正确");
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				String format = reader.getFormatName().toLowerCase();
				int width = reader.getWidth(0);
				int height = reader.getHeight(0);
				String name = store.addFile("pic." + (format.equals("jpeg") ? "jpg" : format), data);
				return new Picture(name, Math.max(1, Math.round(height * (float) WIDTH / width)), format.equals("gif"));
			} catch (IOException | RuntimeException e) {
				throw new ApiError("图片格式不正确");
			} finally {
				reader.dispose();
			}
		}
	}

	// review

	/** Records the vote on art_id (vote "" or art_id "": none), then hands out the next post for this reviewer. */
	private Object checkPost(Request req) {
		User reviewer = store.findById(req.param("getmsgsuid"));
		int reviewerId = reviewer == null ? 0 : reviewer.id;
		String vote = req.param("vote").trim();
		String artId = req.param("art_id").trim();
		if (!vote.isEmpty() && !artId.isEmpty()) {
			if (!vote.matches("up|dn|none"))
				throw new ApiError("投票参数不正确");
			Post voted = store.post(number(artId));
			if (voted != null)
				store.review(voted, reviewerId, vote);
		}
		Post next = store.nextToReview(reviewerId);
		if (next == null)
			throw new ApiError("暂时没有需要审核的帖子了");
		Map<String, Object> answer = ApiServer.ok();
		answer.put("id", String.valueOf(next.id));
		answer.put("title", next.title);
		answer.put("media", next.media.isEmpty() ? "" : server.fileUrl(next.media));
		answer.put("attr", next.attr);
		answer.put("attr_width", String.valueOf(next.attrWidth));
		answer.put("type", "6".equals(next.type) ? "6" : "1");
		answer.put("ori_pic", next.picture.isEmpty() ? "" : server.fileUrl(next.picture));
		return answer;
	}

	// templates and topics

	private Object sentenceList(Request req) {
		int page = number(req.rest.replace("/", ""));
		List<Map<String, Object>> items = new ArrayList<>();
		for (JSONObject s : page(new ArrayList<>(sentences.values()), page, SENTENCES_PER_PAGE)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", s.getString("id"));
			item.put("pic", server.fileUrl(s.getString("picture")));
			item.put("title", s.getString("title"));
			items.add(item);
		}
		return list(items, nextPage(sentences.size(), page, SENTENCES_PER_PAGE));
	}

	private Object sentencePicture(Request req) {
		JSONObject template = template(sentences, req.rest.replace("/", ""));
		Map<String, Object> answer = ApiServer.ok();
		answer.put("yijuurl", server.fileUrl(template.getString("picture")));
		return answer;
	}

	private Object sentencePreview(Request req) throws IOException {
		JSONObject template = template(sentences, req.param("id"));
		String text = req.param("text").trim();
		if (text.isEmpty())
			throw new ApiError("内容不能为空");
		BufferedImage img = read(store.file(template.getString("picture")));
		BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(copy);
		g.drawImage(img, 0, 0, null);
		drawSentence(g, copy, text);
		Map<String, Object> answer = ApiServer.ok();
		answer.put("picurl", server.saveFile("preview.png", png(copy)));
		return answer;
	}

	/** rest "<type>/<page>"; type 1 all, 2..6 the templates of that type (IntentionData.SUTITLE_TYPE_*). */
	private Object subtitleList(Request req) {
		String[] parts = req.rest.split("/");
		int type = number(parts[0]);
		int page = parts.length > 1 ? number(parts[1]) : 1;
		if (type < 1 || type > 6)
			throw new ApiError("模板类型不存在");
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject t : subtitles.values())
			if (type == 1 || t.getIntValue("type") == type)
				all.add(t);
		List<Map<String, Object>> items = new ArrayList<>();
		for (JSONObject t : page(all, page, TEMPLATES_PER_PAGE)) {
			Map<String, Object> item = subtitle(t);
			item.put("pic", server.fileUrl(t.getString("picture")));
			items.add(item);
		}
		return list(items, String.valueOf(nextPage(all.size(), page, TEMPLATES_PER_PAGE)));
	}

	private Object subtitleTemplate(Request req) {
		JSONObject template = template(subtitles, req.rest.replace("/", ""));
		Map<String, Object> answer = ApiServer.ok();
		answer.putAll(subtitle(template));
		answer.put("tmp_url", server.fileUrl(template.getString("picture")));
		return answer;
	}

	private Object topicList(Request req) {
		int page = number(req.rest.replace("/", ""));
		List<Map<String, Object>> items = new ArrayList<>();
		for (JSONObject t : page(new ArrayList<>(topics.values()), page, TOPICS_PER_PAGE)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("tag_id", t.getString("tag_id"));
			item.put("tag", t.getString("tag"));
			items.add(item);
		}
		return list(items, nextPage(topics.size(), page, TOPICS_PER_PAGE));
	}

	/** id, name, num, y1..y5 as strings ("0" for lines the template has not). */
	private static Map<String, Object> subtitle(JSONObject t) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", t.getString("id"));
		item.put("name", t.getString("name"));
		item.put("num", t.getString("num"));
		for (int i = 1; i <= 5; i++)
			item.put("y" + i, String.valueOf(y(t, i)));
		return item;
	}

	/** Baseline of text line i at width 460, 0 when the template has no such line. */
	private static int y(JSONObject template, int i) {
		return i <= template.getIntValue("num") ? template.getIntValue("y" + i) : 0;
	}

	private static JSONObject template(Map<String, JSONObject> templates, String id) {
		JSONObject template = templates.get(id.trim());
		if (template == null)
			throw new ApiError("模板不存在");
		return template;
	}

	public static Map<String, Object> list(List<Map<String, Object>> items, Object nextPage) {
		Map<String, Object> answer = ApiServer.ok();
		answer.put("items", items);
		answer.put("next_page", nextPage);
		return answer;
	}

	/** Page (from 1) of the list; empty for pages out of range. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = (page - 1) * size;
		return page < 1 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** The page after this one, 0 when there is none. */
	static int nextPage(int total, int page, int size) {
		return page >= 1 && page * size < total ? page + 1 : 0;
	}

	/** The number, or -1. */
	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// drawing

	private static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	/** The sentence, wrapped to the picture's width and centred on it; disposes g. */
	private static void drawSentence(Graphics2D g, BufferedImage img, String text) {
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, img.getWidth() * 30 / WIDTH));
		FontMetrics fm = g.getFontMetrics();
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.replace("\r", "").split("\n")) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < paragraph.length(); i += Character.charCount(paragraph.codePointAt(i))) {
				String c = new String(Character.toChars(paragraph.codePointAt(i)));
				if (line.length() > 0 && fm.stringWidth(line + c) > img.getWidth() * 85 / 100) {
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(c);
			}
			lines.add(line.toString());
		}
		int y = (img.getHeight() - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
		for (String line : lines) {
			drawLine(g, line, img.getWidth() / 2, y);
			y += fm.getHeight();
		}
		g.dispose();
	}

	/** One line centred on x with its baseline at y: white, outlined in black, like subtitles. */
	private static void drawLine(Graphics2D g, String text, int x, int y) {
		if (text.isEmpty())
			return;
		TextLayout layout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
		Shape outline = layout.getOutline(
				AffineTransform.getTranslateInstance(x - layout.getAdvance() / 2, y));
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(Math.max(2f, g.getFont().getSize() / 8f)));
		g.draw(outline);
		g.setColor(Color.WHITE);
		g.fill(outline);
	}

	/** "#rrggbb" (as PublishSentenceActivity sends), white when it is none. */
	private static Color color(String value) {
		try {
			return Color.decode(value.startsWith("#") ? value : "#" + value);
		} catch (NumberFormatException e) {
			return Color.WHITE;
		}
	}

	private static BufferedImage read(byte[] data) throws IOException {
		BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		if (img == null)
			throw new IOException("template picture unreadable");
		return img;
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
