/*
 * Maps emoji names, as written between <cem> tags, to drawable resource ids. The map is built by
 * fillEmojiMap on the first getResourceId call, then kept in the static field for later calls.
 */
package selrano.emoji;

import com.raltarel.civetphone.R;

import java.util.HashMap;

public class EmojiIndex {
    public static HashMap<String, Integer> emojiIndexMap;
	/**
	 * Returns the drawable id for a name, or 0 when the name is unknown. Text from the first "<"
	 * on is dropped before the lookup, so "哇<br>" looks up "哇". A null name throws
	 * NullPointerException at contains.
	 */
	public static int getResourceId(String str){
		// The map is built only when the field is null. A map assigned to emojiIndexMap from
		// outside is used as it is and not filled.
		if (emojiIndexMap == null) {
            emojiIndexMap = new HashMap<String, Integer>();
            fillEmojiMap(emojiIndexMap);
        }
		if (str.contains("<")) {
			str = str.substring(0,str.indexOf("<"));
		}
		// The containsKey check keeps get from returning null, which unboxing to int would turn
		// into a NullPointerException.
		if (!emojiIndexMap.containsKey(str)) {
			return 0;
		}
		// The Integer is unboxed; the values are the R.drawable ids that fillEmojiMap put in.
		return emojiIndexMap.get(str);
	}
	/**
	 * Only puts entries and clears nothing. On a map that already holds a name, the later put
	 * wins.
	 */
	public static void fillEmojiMap(HashMap<String, Integer> map){
		// Names are grouped by picture page: twenty names per page, then the delete key.
		map.put("哇", R.drawable.emoji_page1_01);
		map.put("大笑", R.drawable.emoji_page1_02);
		map.put("不高兴", R.drawable.emoji_page1_03);
		map.put("嘻", R.drawable.emoji_page1_04);
		map.put("俏皮", R.drawable.emoji_page1_05);
		map.put("惊", R.drawable.emoji_page1_06);
		map.put("睡", R.drawable.emoji_page1_07);
		map.put("认真", R.drawable.emoji_page1_08);
		map.put("哼", R.drawable.emoji_page1_09);
		map.put("怒", R.drawable.emoji_page1_10);
		map.put("打量", R.drawable.emoji_page1_11);
		map.put("鬼脸", R.drawable.emoji_page1_12);
		map.put("吃", R.drawable.emoji_page1_13);
		map.put("气", R.drawable.emoji_page1_14);
		map.put("轻松", R.drawable.emoji_page1_15);
		map.put("哈", R.drawable.emoji_page1_16);
		map.put("哭", R.drawable.emoji_page1_17);
		map.put("没精神", R.drawable.emoji_page1_18);
		map.put("酷", R.drawable.emoji_page1_19);
		map.put("怕", R.drawable.emoji_page1_20);
		// delete_emoji is put again after every page with the same id, so it ends up as a single
		// entry.
		map.put("delete_emoji", R.drawable.emoji_page_delete);

		map.put("微笑", R.drawable.emoji_page2_01);
		map.put("开心", R.drawable.emoji_page2_02);
		map.put("神气", R.drawable.emoji_page2_03);
		map.put("疑惑", R.drawable.emoji_page2_04);
		map.put("生病", R.drawable.emoji_page2_05);
		map.put("偷笑", R.drawable.emoji_smile_giggle);
		map.put("棒", R.drawable.emoji_page2_06);
		map.put("汗", R.drawable.emoji_page2_07);
		map.put("掩嘴", R.drawable.emoji_page2_08);
		map.put("撇嘴", R.drawable.emoji_page2_09);
		map.put("大哭", R.drawable.emoji_page2_10);
		map.put("尴尬", R.drawable.emoji_page2_11);
		map.put("得意", R.drawable.emoji_page2_12);
		map.put("泣", R.drawable.emoji_page2_13);
		map.put("抓狂", R.drawable.emoji_page2_14);
		map.put("耍帅", R.drawable.emoji_page2_15);
		map.put("挖鼻孔", R.drawable.emoji_page2_16);
		map.put("心喜", R.drawable.emoji_page2_17);
		map.put("害羞", R.drawable.emoji_page2_18);
		map.put("想", R.drawable.emoji_page2_19);
		map.put("吐", R.drawable.emoji_page2_20);
		map.put("delete_emoji", R.drawable.emoji_page_delete);
		
		// Some names are written as Unicode escapes; they are looked up exactly like the plain
		// ones.
		map.put("\u5657", R.drawable.emoji_page3_01);
		map.put("破口大罵", R.drawable.emoji_page3_02);
		map.put("无言", R.drawable.emoji_page3_03);
		map.put("崇拜", R.drawable.emoji_page3_04);
		map.put("对了", R.drawable.emoji_page3_05);
		map.put("\u5fc3\u865b", R.drawable.emoji_page3_06);
		map.put("吐舌", R.drawable.emoji_page3_07);
		map.put("\u5653", R.drawable.emoji_page3_08);
		map.put("昏", R.drawable.emoji_page3_09);
		map.put("邪恶", R.drawable.emoji_page3_10);
		map.put("担心", R.drawable.emoji_page3_11);
		map.put("嗨", R.drawable.emoji_page3_12);
		map.put("\u5509", R.drawable.emoji_page3_13);
		map.put("可怜", R.drawable.emoji_page3_14);
		map.put("病", R.drawable.emoji_page3_15);
		map.put("飞吻", R.drawable.emoji_page3_16);
		map.put("啥米", R.drawable.emoji_page3_17);
		map.put("哈欠", R.drawable.emoji_page3_18);
		map.put("\u5446", R.drawable.emoji_page3_19);
		map.put("石化", R.drawable.emoji_page3_20);
		map.put("delete_emoji", R.drawable.emoji_page_delete);
		
		map.put("好心情", R.drawable.emoji_page4_01);
		map.put("高兴", R.drawable.emoji_page4_02);
		map.put("奸笑", R.drawable.emoji_page4_03);
		map.put("不好意思", R.drawable.emoji_page4_04);
		map.put("装可爱", R.drawable.emoji_page4_05);
		map.put("\u75db", R.drawable.emoji_page4_06);
		map.put("伤心", R.drawable.emoji_page4_07);
		map.put("打瞌睡", R.drawable.emoji_page4_08);
		map.put("累", R.drawable.emoji_page4_09);
		map.put("烦恼", R.drawable.emoji_page4_10);
		map.put("冒汗", R.drawable.emoji_page4_11);
		map.put("忧", R.drawable.emoji_page4_12);
		map.put("乞求", R.drawable.emoji_page4_13);
		map.put("质疑", R.drawable.emoji_page4_14);
		map.put("苦笑", R.drawable.emoji_page4_15);
		map.put("耶", R.drawable.emoji_page4_16);
		map.put("不爽", R.drawable.emoji_page4_17);
		map.put("嘟嘴", R.drawable.emoji_page4_18);
		map.put("愤怒", R.drawable.emoji_page4_19);
		map.put("\u5687", R.drawable.emoji_page4_20);
		map.put("delete_emoji", R.drawable.emoji_page_delete);
		
		map.put("赞", R.drawable.emoji_page5_01);
		map.put("胜利", R.drawable.emoji_page5_02);
		map.put("握手", R.drawable.emoji_page5_03);
		map.put("抱拳", R.drawable.emoji_page5_04);
		map.put("拍手", R.drawable.emoji_page5_05);
		// OK and 手掌 share one drawable, so both names show the same picture.
		map.put("OK", R.drawable.emoji_page5_06);
		map.put("手掌", R.drawable.emoji_page5_06);
		map.put("指上", R.drawable.emoji_page5_07);
		map.put("爱心", R.drawable.emoji_page5_08);
		map.put("咖啡", R.drawable.emoji_page5_09);
		map.put("啤酒", R.drawable.emoji_page5_10);
		map.put("礼物", R.drawable.emoji_page5_11);
		map.put("生日蛋糕", R.drawable.emoji_page5_12);
		map.put("蛋糕", R.drawable.emoji_page5_13);
		map.put("玫瑰花", R.drawable.emoji_page5_14);
		map.put("光芒", R.drawable.emoji_page5_15);
		map.put("音符", R.drawable.emoji_page5_16);
		map.put("幸运草", R.drawable.emoji_page5_17);
		map.put("太阳", R.drawable.emoji_page5_18);
		map.put("闪电", R.drawable.emoji_page5_19);
		map.put("下雨", R.drawable.emoji_page5_20);
		map.put("delete_emoji", R.drawable.emoji_page_delete);
		
		// These older pictures still resolve by name. 钱包 and 乱 share one drawable.
		map.put("心碎", R.drawable.emoji_page5_02_old);
		map.put("\u6233", R.drawable.emoji_page5_07_old);
		map.put("冰块", R.drawable.emoji_page5_09_old);
		map.put("钱包", R.drawable.emoji_page5_15_old);
		map.put("乱", R.drawable.emoji_page5_15_old);
		map.put("花谢", R.drawable.emoji_page5_17_old);
	}
}
