/*
 * Holds the app's in-memory caches as static fields shared across the process: post lists per feed
 * type, the user's posts and comments, one post's comment list, tags, suggestion entries,
 * thumbnail lists per subtitle type, and maps of recent votes. Each handle method takes a freshly
 * loaded page and merges it into one cache according to a location code: INIT replaces the
 * contents, HEAD puts new items in front, and other codes append. getPostByType reads back from
 * the same lists by feed type and id. Nothing here is synchronized, and the lists are public, so
 * every caller works on the same objects and sees each other's changes.
 */
package com.synerix.intention;

import com.synerix.intention.dto.AddCmtResponse;
import com.synerix.intention.dto.CheckPostResponse;
import com.synerix.intention.dto.CommentResponse;
import com.synerix.intention.entity.ActiveItem;
import com.synerix.intention.entity.Comment;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.PostCheck;
import com.synerix.intention.entity.PostUD;
import com.synerix.intention.entity.Shenyiju;
import com.synerix.intention.entity.Tumbs;
import com.synerix.intention.entity.User;
import com.synerix.intention.entity.UserCmt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class IntentionData {
	public static final String HOT_POST_TYPE_V2 = "hot";
	public static final int HOT_POST_V2 = 6;
	public static final String FRESH_POST_TYPE_V2 = "new";
	public static final int FRESH_POST_V2 = 7;
	public static final String INDEX_POST_TYPE_V2 = "index";
	public static final int INDEX_POST_V2 = 8;
	public static final String RANDOM_POST_TYPE_V2 = "random";
	public static final int RANDOM_POST_V2 = 9;
	/**
	 * Shares the value 33 with INDEX_POST_TYPE_WEEK, so a switch on a post type cannot tell the
	 * two apart.
	 */
	public static final int RELEASE_POST_V2 = 33;

	public static final int INDEX_POST_TYPE_WEEK = 33;
	public static final int INDEX_POST_TYPE_MONTH = 34;
	
	public static final int REPORT_POST = 10;
	public static final int REPORT_COMMENT = 11;
	
	public static final int CHECKPOST_WANG = 12;

	public static final int MY_COLLECTION = 13;
	
	public static final String CHECKPOST_VOTE_UP = "up";
	public static final String CHECKPOST_VOTE_DN = "dn";
	public static final String CHECKPOST_VOTE_NONE = "none";
	
	public static final int SUTITLE_TYPE_ALL = 1;
	public static final int SUTITLE_TYPE_TUCAO = 2;
	public static final int SUTITLE_TYPE_DIALOGUE = 3;
	public static final int SUTITLE_TYPE_THREE = 4;
	public static final int SUTITLE_TYPE_FOUR = 5;
	public static final int SUTITLE_TYPE_FIVE = 6;
	
	/**
	 * Location codes passed as tag to the handle methods; only INIT and HEAD are tested by value,
	 * so FOOT and FOOT_ADD_NEW_COMMENT both take the append path.
	 */
	public static final int INSERT_INTO_LOCATION_INIT = 1;
	public static final int INSERT_INTO_LOCATION_HEAD = 2;
	public static final int INSERT_INTO_LOCATION_FOOT = 3;
	public static final int INSERT_INTO_LOCATION_FOOT_ADD_NEW_COMMENT = 4;
	public static final String CHECKPOST_TYPE_WANG = "checkpost";
	public static final int ACTIVE_POST_V2 = 32;//活动帖子
	
	public static List<Post> hotPostV2 = new  LinkedList<Post>();
	public static List<Post> freshPostV2 = new  LinkedList<Post>();
	public static List<Post> indexPostV2 = new  LinkedList<Post>();
	public static List<Post> choicePostV2 = new  LinkedList<Post>();
	public static PostCheck checkPost = new PostCheck();
	public static List<Post> randomPostV2 = new  LinkedList<Post>();
	public static List<Post> actPosts = new  LinkedList<Post>();//参与活动
	public static List<Post> userArtPost = new  LinkedList<Post>();//发布作品
	public static List<UserCmt> userCmt = new  LinkedList<UserCmt>();//评论
	public static List<Comment> comments = new ArrayList<Comment>();//评论
	public static boolean cmtLoadAll = false;
	/**
	 * Keyed by String.valueOf of the post id. It is not created in this class, so it stays null
	 * until assigned, and handlerPostUD throws NullPointerException before that.
	 */
	public static HashMap<String,PostUD> postUD;//已顶踩过的帖子
	/**
	 * Same keying for comments; handlerComments and handlerCommentUP dereference it without a null
	 * check.
	 */
	public static HashMap<String,PostUD> CommentUP;//已顶过的评论
	public static List<Post> myCollections = new  LinkedList<Post>();
	public static List<Shenyiju> shenyijus = new  LinkedList<Shenyiju>();
	public static List<ActiveItem> tags = new  LinkedList<ActiveItem>();
	
	public static List<Tumbs> tumballs = new LinkedList<Tumbs>();
	public static List<Tumbs> tumbtucaos = new LinkedList<Tumbs>();
	public static List<Tumbs> tumbdialogues = new LinkedList<Tumbs>();
	public static List<Tumbs> tumbthrees = new LinkedList<Tumbs>();
	public static List<Tumbs> tumbfours = new LinkedList<Tumbs>();
	public static List<Tumbs> tumbfives = new LinkedList<Tumbs>();
	//处理推荐词汇
	public static void handleShenyiju(List<Shenyiju> mShenyijus, int tag){
		// Null input leaves the list untouched, while an empty list under INIT clears it. Under
		// other tags, each incoming entry whose id matches an existing one replaces it in place,
		// keeping its position, and the rest are collected in arrival order and inserted as one
		// block. Example: old [A1,B1], incoming [B2,C] with HEAD gives [C,A1,B2]; with FOOT it
		// gives [A1,B2,C]. Ids are compared with equals, so a null id on an incoming entry throws.
		if (mShenyijus != null){
			if (tag == INSERT_INTO_LOCATION_INIT){
				shenyijus.clear();
				shenyijus.addAll(mShenyijus);
			}else{
				if (mShenyijus.size() > 0){
					List<Shenyiju> olds = IntentionData.shenyijus;
					List<Shenyiju> temps = new  LinkedList<Shenyiju>();
					for (int i = 0; i < mShenyijus.size(); i++){
						boolean isExist = false;
						int j = 0;
						// j is declared outside the loop so that after the break it still indexes
						// the matching entry for the set call below.
						for (; j < olds.size(); j++){
							if (mShenyijus.get(i).getId().equals(olds.get(j).getId())){
								isExist=true;
								break;
							}
						}
						if (isExist){
							olds.set(j, mShenyijus.get(i));
						}else{
							temps.add(mShenyijus.get(i));
						}
					}
					if (tag == INSERT_INTO_LOCATION_HEAD){
						olds.addAll(0, temps);
					}else{
						olds.addAll(temps);
					}
				}
			}
		}
	}
	
	//处理tag
	public static void handleTag(List<ActiveItem> mTag, int tag){
		// Same merge as handleShenyiju, matching on tag_id instead of id.
		if (mTag != null){
			if (tag == INSERT_INTO_LOCATION_INIT){
				tags.clear();
				tags.addAll(mTag);
			}else{
				if (mTag.size() > 0){
					List<ActiveItem> olds = IntentionData.tags;
					List<ActiveItem> temps = new  LinkedList<ActiveItem>();
					for (int i = 0; i < mTag.size(); i++){
						boolean isExist = false;
						int j = 0;
						for (; j < olds.size(); j++){
							if (mTag.get(i).getTag_id().equals(olds.get(j).getTag_id())){
								isExist=true;
								break;
							}
						}
						if (isExist){
							olds.set(j, mTag.get(i));
						}else{
							temps.add(mTag.get(i));
						}
					}
					if (tag == INSERT_INTO_LOCATION_HEAD){
						olds.addAll(0, temps);
					}else{
						olds.addAll(temps);
					}
				}
			}
		}
	}
		
	public static void handleTumbs(List<Tumbs> listtumbs, int typeTumb, int tag){
		if (listtumbs != null){
			// Under INIT the chosen list is cleared and the first incoming item is added three
			// times ahead of the full list, so n items yield n+3 entries: [X,Y] becomes
			// [X,X,X,X,Y]. An empty input leaves the list empty, and an unknown typeTumb changes
			// nothing.
			if (INSERT_INTO_LOCATION_INIT == tag){
				switch (typeTumb) {
				 case SUTITLE_TYPE_ALL:
					 tumballs.clear();
					 if (listtumbs.size() > 0){
						 tumballs.add(listtumbs.get(0));
						 tumballs.add(listtumbs.get(0));
						 tumballs.add(listtumbs.get(0));
					 }
					 tumballs.addAll(listtumbs);
					break;
				 case SUTITLE_TYPE_TUCAO:
					 tumbtucaos.clear();
					 if (listtumbs.size() > 0){
						 tumbtucaos.add(listtumbs.get(0));
						 tumbtucaos.add(listtumbs.get(0));
						 tumbtucaos.add(listtumbs.get(0));
					 }
					 tumbtucaos.addAll(listtumbs);
					 break;
				 case SUTITLE_TYPE_DIALOGUE:
					 tumbdialogues.clear();
					 if (listtumbs.size() > 0){
						 tumbdialogues.add(listtumbs.get(0));
						 tumbdialogues.add(listtumbs.get(0));
						 tumbdialogues.add(listtumbs.get(0));
					 }
					 tumbdialogues.addAll(listtumbs);
					 break;
				 case SUTITLE_TYPE_THREE:
					 tumbthrees.clear();
					 if (listtumbs.size() > 0){
						 tumbthrees.add(listtumbs.get(0));
						 tumbthrees.add(listtumbs.get(0));
						 tumbthrees.add(listtumbs.get(0));
					 }
					 tumbthrees.addAll(listtumbs);
					 break;
				 case SUTITLE_TYPE_FOUR:
					 tumbfours.clear();
					 if (listtumbs.size() > 0){
						 tumbfours.add(listtumbs.get(0));
						 tumbfours.add(listtumbs.get(0));
						 tumbfours.add(listtumbs.get(0));
					 }
					 tumbfours.addAll(listtumbs);
					 break;
				 case SUTITLE_TYPE_FIVE:
					 tumbfives.clear();
					 if (listtumbs.size() > 0){
						 tumbfives.add(listtumbs.get(0));
						 tumbfives.add(listtumbs.get(0));
						 tumbfives.add(listtumbs.get(0));
					 }
					 tumbfives.addAll(listtumbs);
					 break;
				}
			}else{
				// For other tags, items equal to incoming ones are removed and the batch appended,
				// so a repeated item moves to the end rather than appearing twice; equality is
				// whatever Tumbs.equals defines. If the first item arrives again, removeAll drops
				// all its copies, including the three leading ones from INIT.
				if (listtumbs.size() > 0){
					List<Tumbs> tumballs = IntentionData.tumballs;
					List<Tumbs> temps = new  LinkedList<Tumbs>();
					switch (typeTumb) {
					case SUTITLE_TYPE_ALL:
						IntentionData.tumballs.removeAll(listtumbs);
						IntentionData.tumballs.addAll(listtumbs);
						break;
					case SUTITLE_TYPE_TUCAO:
						IntentionData.tumbtucaos.removeAll(listtumbs);
						IntentionData.tumbtucaos.addAll(listtumbs);
						break;
					case SUTITLE_TYPE_DIALOGUE:
						IntentionData.tumbdialogues.removeAll(listtumbs);
						IntentionData.tumbdialogues.addAll(listtumbs);
						break;
					case SUTITLE_TYPE_THREE:
						IntentionData.tumbthrees.removeAll(listtumbs);
						IntentionData.tumbthrees.addAll(listtumbs);
						break;
					case SUTITLE_TYPE_FOUR:
						IntentionData.tumbfours.removeAll(listtumbs);
						IntentionData.tumbfours.addAll(listtumbs);
						break;
					case SUTITLE_TYPE_FIVE:
						IntentionData.tumbfives.removeAll(listtumbs);
						IntentionData.tumbfives.addAll(listtumbs);
						break;
					}
				}
	
			}
		}
	}
	
	/**
	 * Only HOT, FRESH and INDEX have their own strings; every other code, RANDOM_POST_V2 included,
	 * falls back to "hot", so the empty initial value is never returned.
	 */
	public static String getPostListType(int postType){
		String typeStr = "";
		switch (postType) {
		case HOT_POST_V2:
			typeStr = HOT_POST_TYPE_V2;
			break;
		case FRESH_POST_V2:
			typeStr = FRESH_POST_TYPE_V2;
			break;
		case INDEX_POST_V2:
			typeStr = INDEX_POST_TYPE_V2;
			break;
			
		default:
			typeStr = HOT_POST_TYPE_V2;
			break;
		}
		return typeStr;
	}
	
	
	public static void handlePost(List<Post> posts,int postType,int tag){
		if(posts != null){
			// INIT covers five lists including randomPostV2, but the append path below has no
			// RANDOM case, so later random pages are dropped. Unknown types do nothing on either
			// path.
			if(INSERT_INTO_LOCATION_INIT == tag){
				switch (postType) {
				case HOT_POST_V2:
					IntentionData.hotPostV2.clear();
					IntentionData.hotPostV2.addAll(posts);
					break;
				case FRESH_POST_V2:
					IntentionData.freshPostV2.clear();
					IntentionData.freshPostV2.addAll(posts);
					break;
				case INDEX_POST_V2:
					IntentionData.indexPostV2.clear();
					IntentionData.indexPostV2.addAll(posts);
					break;
				case RANDOM_POST_V2:
					IntentionData.randomPostV2.clear();
					IntentionData.randomPostV2.addAll(posts);
					break;
				case MY_COLLECTION:
					IntentionData.myCollections.clear();
					IntentionData.myCollections.addAll(posts);
					break;

				default:
					break;
				}
			}else{
				// Same remove-then-append as for thumbnails: a post already cached moves to the
				// end, judged by Post.equals.
				if(posts.size() > 0){
					
					switch (postType) {
					case HOT_POST_V2:
						IntentionData.hotPostV2.removeAll(posts);
						IntentionData.hotPostV2.addAll(posts);
						break;
					case FRESH_POST_V2:
						IntentionData.freshPostV2.removeAll(posts);
						IntentionData.freshPostV2.addAll(posts);
						break;
					case INDEX_POST_V2:
						IntentionData.indexPostV2.removeAll(posts);
						IntentionData.indexPostV2.addAll(posts);
						break;
					case MY_COLLECTION:
						IntentionData.myCollections.removeAll(posts);
						IntentionData.myCollections.addAll(posts);
						break;
					default:
						break;
					}
				}
	
			}
		}
	}
	
	public static void handleUserArt(List<Post> myArts, int tag){
		// There is no null check, so a null myArts makes removeAll throw NullPointerException.
		// INIT clears first; any other tag appends, moving repeated posts to the end.
		if (INSERT_INTO_LOCATION_INIT == tag){
			userArtPost.clear();
		}
		userArtPost.removeAll(myArts);
		userArtPost.addAll(myArts);
	}
	
	public static void handleUserCmt(List<UserCmt> cmts, int tag){
		// Same clear, remove and append rules as handleUserArt, applied to the user's comment
		// list.
		if (INSERT_INTO_LOCATION_INIT == tag){
			userCmt.clear();
		}
			userCmt.removeAll(cmts);
			userCmt.addAll(cmts);
	}
	public static  Post getPostByType(int type,int postId){
		List<Post> tempPost = null;
		Post post = null;
		switch (type) {
		case HOT_POST_V2:
			tempPost = hotPostV2;
			break;
		case FRESH_POST_V2:
			tempPost = freshPostV2;
			break;
		case INDEX_POST_V2:
			tempPost = indexPostV2;
			break;
		case RANDOM_POST_V2:
			tempPost = randomPostV2;
			break;
		case MY_COLLECTION:
			tempPost = myCollections;
			break;
		case ACTIVE_POST_V2:
			tempPost = actPosts;
			break;
		// Released posts return a new empty Post when no id matches, unlike the other types, which
		// return null, so for this type a non-null result does not mean the post was found.
		case RELEASE_POST_V2:
			post = new Post();
			if(userArtPost==null){
				return null;
			}
			for(int i = 0; i < userArtPost.size(); i++){
				if(userArtPost.get(i).getId() == postId){
					post = userArtPost.get(i);
					break;
				}
			}
			return post;
		// An unknown type leaves tempPost null and the method returns null.
		default:
			break;
		}
		//如果当前tempPost 不为空
		if(tempPost != null){
			for(int i = 0; i < tempPost.size(); i++){
				if(tempPost.get(i).getId() == postId){
					post = tempPost.get(i);
					break;
				}
			}
			return post;
		}
		
		return null;
	}
	
	public static void handlerComments(CommentResponse response,int tag){
		if(response == null||response.getItems()==null){
			return;
		}
		List<Comment> items = response.getItems();
		
		// Each comment whose id is in CommentUP gets its recorded vote restored if it was stored
		// less than a day ago; older records are dropped and the flag reset to 0. The difference
		// is in milliseconds despite the name, held in a float and divided by 86,400,000:
		// 43,200,000 ms gives 0.5 days and keeps the vote, 90,000,000 ms gives about 1.04 and
		// clears it. Comments not in the map keep the isUp they arrived with.
		for(Comment p :items){
			if (CommentUP.containsKey(String.valueOf(p.getId()))){
				PostUD pud = CommentUP.get(String.valueOf(p.getId()));
				float seconds = new Date().getTime() - pud.getTime().getTime();
				float days = seconds / (60 * 60 * 24 * 1000);
				if (days >= 1.0f){
					CommentUP.remove(String.valueOf(p.getId()));
					p.setIsUp(0);
				}else{
					p.setIsUp(pud.getUpOrDn());
				}
			}
		}
		// A next_page of 0 marks the last page; handlerMyComment checks this flag before adding a
		// new comment locally.
		if(response.getNext_page() == 0){
			cmtLoadAll = true;
		}
		else{
			cmtLoadAll = false;
		}
		// INIT clears first; other tags remove matching comments and append the page, so the list
		// grows in page order without duplicates.
		if(INSERT_INTO_LOCATION_INIT == tag){
			IntentionData.comments.clear();
		}
		IntentionData.comments.removeAll(response.getItems());
		IntentionData.comments.addAll(items);
		
		
	}
	
	public static void handlerMyComment(AppContext appContext,AddCmtResponse response){
		try {
			// Runs only after the last page has loaded; while more pages remain, the new comment
			// is not added here. A null response, a missing user or a non-numeric up count throws
			// inside the try before the list is touched, and is only printed, leaving comments
			// unchanged.
			if (cmtLoadAll){
				User user = appContext.getUserInfo();
				Comment comment = new Comment();
				comment.setContent(response.getContent());
				comment.setFloor_id(response.getFloor_id());
				comment.setId(response.getId());
				comment.setUid(response.getUid());
				comment.setUser(response.getUser());
				comment.setAvatar(user.getAvatar());
				comment.setUp(Integer.parseInt(response.getUp()));
				// Removing before adding moves an equal comment to the end instead of duplicating
				// it, per Comment.equals.
				comments.remove(comment);
				comments.add(comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handlerPostCheck(CheckPostResponse response) {
		// Replaces checkPost with a new object rather than updating the old one, so references
		// taken earlier still point at the previous post. A null response throws.
		PostCheck postCheck = new PostCheck();
		postCheck.setId(response.getId());
		postCheck.setTitle(response.getTitle());
		postCheck.setMedia(response.getMedia());
		postCheck.setAttr(response.getAttr());
		checkPost = postCheck;
	}
	
	public static void handlerPostUD(Integer postId, Integer upOrDn) {
		// Only the first vote per id is kept, with its time; later calls for the same id are
		// ignored even with a different direction. No expiry of postUD happens in this class.
		if (!postUD.containsKey(String.valueOf(postId))){
			PostUD p = new PostUD(postId, new Date(), upOrDn);
			postUD.put(String.valueOf(postId), p);
		}
	}

	public static void handlerCommentUP(Integer commentId,Integer upOrDn) {
		// Same first-vote rule for comments; handlerComments removes a record once it is a day
		// old, after which a new vote can be stored here.
		if (!CommentUP.containsKey(String.valueOf(commentId))){
			PostUD p = new PostUD(commentId, new Date(), upOrDn);
			CommentUP.put(String.valueOf(commentId), p);
		}
		
	}

}
