/*
 * Supplies fixed option lists for the signature screens: ink colours, date patterns, font-size
 * names and signature style models. Each list is a static ArrayList that is filled on its first
 * request. Later calls return that same shared instance, so a caller that edits a list changes
 * what every later caller sees.
 */
package com.elvania.electronic.signature.util;

import android.graphics.Color;

import com.elvania.electronic.signature.R;
import com.elvania.electronic.signature.entity.Main1Model;

import java.util.ArrayList;

public class SignatureDefaults {

	private static final ArrayList<Integer> colors = new ArrayList<>();
	private static final ArrayList<String> dateFormatList = new ArrayList<>();
	private static final ArrayList<String> textSizeList = new ArrayList<>();
	private static final ArrayList<Main1Model> mList = new ArrayList<>();

	public static ArrayList<Integer> getColorList() {
		if (colors.isEmpty()) {
			// Colours are stored as ARGB ints parsed from hex strings, and their order here is the
			// order callers receive; the trailing comments name each colour in Chinese.
			colors.add(Color.parseColor("#141718")); // 黑色
			colors.add(Color.parseColor("#545767")); // 灰色
			colors.add(Color.parseColor("#FFC416")); // 黄色
			colors.add(Color.parseColor("#FE4951")); // 红色
			colors.add(Color.parseColor("#59C23D")); // 绿色
			colors.add(Color.parseColor("#FA6400")); // 橙色
			colors.add(Color.parseColor("#3976FC")); // 蓝色
			colors.add(Color.parseColor("#118C90")); // 青色
		}
		return colors;
	}

	public static ArrayList<String> getDateFormats() {
		if (dateFormatList.isEmpty()) {
			// All four patterns give a four-digit year, then a two-digit month and day; they
			// differ only in separators, and the first uses the Chinese characters for year, month
			// and day.
			dateFormatList.add("yyyy年MM月dd日");
			dateFormatList.add("yyyy-MM-dd");
			dateFormatList.add("yyyy.MM.dd");
			dateFormatList.add("yyyy/MM/dd");
		}
		return dateFormatList;
	}

	public static ArrayList<String> getFontSizeNames() {
		if (textSizeList.isEmpty()) {
			// Traditional Chinese font-size names, listed from smallest to largest.
			textSizeList.add("小五号");
			textSizeList.add("五号");
			textSizeList.add("小四号");
			textSizeList.add("四号");
			textSizeList.add("小三号");
			textSizeList.add("三号");
		}
		return textSizeList;
	}

	public static ArrayList<Main1Model> getStyleModels() {
		if (mList.isEmpty()) {
			// Each Main1Model is built from a mipmap preview, a display name and an integer code.
			// The codes are not sequential, so a style's position in this list cannot be used in
			// place of its code.
			mList.add(new Main1Model(R.mipmap.art_01, "一笔艺术签", 901));
			mList.add(new Main1Model(R.mipmap.art_02, "一笔商务签", 905));
			mList.add(new Main1Model(R.mipmap.art_03, "连笔商务签", 904));
			mList.add(new Main1Model(R.mipmap.art_04, "毛笔隶书", 725));
			mList.add(new Main1Model(R.mipmap.art_05, "少年和风", 745));
			mList.add(new Main1Model(R.mipmap.art_06, "露珠体", 753));
			mList.add(new Main1Model(R.mipmap.art_07, "霸燃手书", 764));
			mList.add(new Main1Model(R.mipmap.art_08, "初林体", 766));
			mList.add(new Main1Model(R.mipmap.art_09, "手写字体", 776));
			mList.add(new Main1Model(R.mipmap.art_10, "毛泽东字体", 782));
			mList.add(new Main1Model(R.mipmap.art_11, "行楷", 704));
			mList.add(new Main1Model(R.mipmap.art_12, "星火爱情", 777));
			mList.add(new Main1Model(R.mipmap.art_13, "云霄体", 712));
			mList.add(new Main1Model(R.mipmap.art_14, "非凡体", 718));
			mList.add(new Main1Model(R.mipmap.art_15, "手迹行楷", 740));
			mList.add(new Main1Model(R.mipmap.art_16, "莫莉体", 711));
		}
		return mList;
	}

}
