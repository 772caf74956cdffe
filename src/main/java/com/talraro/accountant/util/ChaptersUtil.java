/*
 * Maps chapter ids to names by position: the ids of nums, nums_finance and nums_CP, read in that
 * order, line up with the 19 entries of names.
 */
package com.talraro.accountant.util;

/**
 * 三个科目的章节id（会计基础1032、财经法规1043、会计电算化1049）和章节名称
 */
public class ChaptersUtil {
	public static int[] nums = { 1033, 1034, 1035, 1036, 1037, 1038, 1039, 1040, 1041, 1042 };
	public static int[] nums_finance = { 1044, 1045, 1046, 1047, 1048 };
	public static int[] nums_CP = { 1050, 1051, 1052, 1053 };

	/** 名称按nums、nums_finance、nums_CP的顺序排列 **/
	private static final String[] names = { "总论", "会计要素与会计科目", "会计等式", "会计记账方法",
			"借贷记账法下主要经济业务的账务处理", "会计凭证", "会计账簿", "账务处理程序", "财产清查", "财务报表",
			"会计法律制度", "支付结算法律制度", "税收法律制度", "财政法律制度", "会计职业道德",
			"会计电算化概述", "会计软件的运行环境", "会计软件的应用", "电子表格软件在会计中的应用" };

	/** 根据章节id获取章节名称 **/
	public static String SwitchChapters(int classId) {
		// index counts ids across all three arrays. For example, 1044 is the eleventh id, index
		// 10, which gives 会计法律制度; an unknown id returns "".
		int index = 0;
		for (int[] ids : new int[][] { nums, nums_finance, nums_CP }) {
			for (int id : ids) {
				if (id == classId) {
					return names[index];
				}
				index++;
			}
		}
		return "";
	}
}
