/*
 * Stateless checks for form strings: character-class tests, mobile and landline formats,
 * one-decimal numbers and plate numbers. It also masks phone numbers, formats thousands and shows
 * Toasts classifying an EditText. Each check compiles its regex on every call and uses
 * String.matches, which must match the whole string. Several checks first scan characters with
 * Character predicates, which accept non-ASCII letters, and then apply an ASCII-only pattern that
 * has the final say.
 */
package com.ralmerix.inverter.utils

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * 输入校验工具
 */
object InputCheckUtil {
    /**判断字符串是不是全部是英文字母或者数字*/
    fun isLetterOrDigit(str: String): Boolean {
        var isLetterOrDigit = false//是否包含英文字母或者数字
        for (i in str.indices) {
            if (Character.isLetterOrDigit(str[i])) {
                isLetterOrDigit = true
            }
        }

        // The scan only rejects strings with no letter or digit, including empty ones; the regex
        // decides the rest. "ab1" passes, while "ab-1" and Chinese letters fail.
        if (isLetterOrDigit) {
            val regex = """^[a-zA-Z0-9]+$"""
            return str.matches(regex.toRegex())
        } else {
            return false
        }
    }

    /**判断字符串中包含数字、英文字母、符号中的两种及两种以上*/
    fun containsTwoTypes(str: String): Boolean {
        // After the scan, number is reused as the running count of character types found.
        var number = 0
        var letter = 0
        var other = 0
        for (i in str.indices) {
            if (Character.isDigit(str[i])) {
                number = 1
            } else if (Character.isLetter(str[i])) {
                letter = 1
            }
        }
        val regex = """^[a-zA-Z0-9]+$""" //不全是数字和字母，则包含其它
        // Any character outside ASCII letters and digits counts as "other", including spaces. A
        // Chinese letter counts as both a letter and other, and an empty string counts as other.
        if (!str.matches(regex.toRegex())) {
            other = 1
        }

        if (letter != 0) {
            number++
        }
        if (other != 0) {
            number++
        }
        // "abc123" counts 2 and gives true, "123456" counts 1 and gives false, and "abc!" counts 2
        // and gives true.
        return if (number >= 2) {
            true
        } else {
            false
        }
    }

    /**是否有空格*/
    fun containsSpace(str: String): Boolean {
        return str.contains(" ")
    }

    /**隐藏手机号中间四位*/
    fun hidePhone(str: String?): String {
        return if (isMobileNo(str)) {
            // str cannot be null here because isMobileNo returns false for null. Indices 3..6 are
            // replaced, so "13812345678" becomes "138****5678".
            StringBuilder(str!!).replace(3, 7, "****").toString()
        } else {
            str ?: ""
        }
    }

    //千分位格式化
    fun toSeparatedNumber(data: Int): String {
        // Groups by threes with the default locale's separator, so 1234567 becomes "1,234,567".
        return DecimalFormat("#,###").format(data)
    }

    /**
     * 验证手机号码（11位数字）
     *
     * @param mobileNums
     * @return 验证成功返回true，验证失败返回false
     */
    fun isMobileNo(mobileNums: String?): Boolean {
        if (mobileNums == null || mobileNums.isEmpty()) {
            return false
        }

        // Only the length and the digits are checked, with no prefix rule.
        return mobileNums.matches("^\\d{11}$".toRegex())
    }

    /**
     * 验证固话：1-4位区号，分隔符-，2至20位号码
     */
    fun isPhoneZone(phone: String?): Boolean {
        if (phone == null || phone.isEmpty()) {
            return false
        }
        // "010-12345678" passes; a number without the hyphen fails.
        return phone.matches("^\\d{1,4}-\\d{2,20}$".toRegex())
    }


    /**同时包含数字和字母*/
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLetter = false//定义一个boolean值，用来表示是否包含字母
        for (i in str.indices) {   //循环遍历字符串
            if (Character.isDigit(str[i])) {//用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLetter(str[i])) {//用char包装类中的判断字母的方法判断每一个字符
                isLetter = true
            }
        }

        // Same as isLetterOrDigit, but at least one digit and at least one letter are both
        // required.
        if (isDigit && isLetter) {
            val regex = """^[a-zA-Z0-9]+$"""
            return str.matches(regex.toRegex())
        } else {
            return false
        }
    }

    /**同时包含数字和大小写字母*/
    fun isContainAll(str: String): Boolean {
        var isDigit = false//定义一个boolean值，用来表示是否包含数字
        var isLowerCase =
            false//定义一个boolean值，用来表示是否包含英文字母小写字母
        var isUpperCase =
            false//定义一个boolean值，用来表示是否包含英文字母大写字母

        for (i in str.indices) {   //循环遍历字符串
            if (Character.isDigit(str[i])) {//用char包装类中的判断数字的方法判断每一个字符
                isDigit = true
            } else if (Character.isLowerCase(str[i])) {
                isLowerCase = true
            } else if (Character.isUpperCase(str[i])) {
                isUpperCase = true
            }
        }

        // All three classes must appear, so "Ab1" passes and "ab1" fails. Non-ASCII cased letters
        // set the flags but are then rejected by the regex.
        return if (isDigit && isLowerCase && isUpperCase) { //判断大小写，数字
            val regex = """^[a-zA-Z0-9]+$""" //判断英文字母和数字
            str.matches(regex.toRegex())
        } else {
            false
        }
    }

    /**
     * 其他样式判断
     *
     */
    fun whatIsInput(context: Context, edInput: EditText) {
//判断内容是否是数字，如果是输出“输入的是数字”，
//如果判断内容是英文字母则输出“输入的是字母”，如果是汉字则输出“输入的是汉字”
        val content = edInput.text.toString()

        // "[0-9]*" also matches the empty string, so an empty field shows the digit toast.
        var pattern = Pattern.compile("[0-9]*")

        if (pattern.matcher(content).matches()) {
            Toast.makeText(context, "输入的是数字", Toast.LENGTH_SHORT).show()
        }

        // This pattern and the Chinese one have no quantifier, so they match only single-character
        // input. Each check is independent, and every match shows its own toast.
        pattern = Pattern.compile("[a-zA-Z]")

        if (pattern.matcher(content).matches()) {
            Toast.makeText(context, "输入的是字母", Toast.LENGTH_SHORT).show()
        }

        pattern = Pattern.compile("[\u4e00-\u9fa5]")

        if (pattern.matcher(content).matches()) {
            Toast.makeText(context, "输入的是汉字", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * 判断是否全是中文汉字
     *
     * @param strName 姓名
     */
    fun isChinese(strName: String): Boolean {
        // An empty string returns true because the loop never runs.
        for (c in strName.toCharArray()) {
            if (!isChinese(c)) {
                return false
            }
        }
        return true
    }

    /**
     * 判断是否是中文汉字或中文标点
     *
     * @param c char类型
     */
    private fun isChinese(c: Char): Boolean {
        val ub = Character.UnicodeBlock.of(c)
        // Besides ideographs, the general punctuation, CJK symbols and halfwidth/fullwidth form
        // blocks are accepted, so "中文，" passes.
        if (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
            || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
            || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
            || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        ) {
            return true
        }
        return false
    }

    /**保留一位小数点*/
    fun isSingleDecimal(str: String): Boolean {
        // The integer part is 0 or starts with 1-9, and at most one decimal digit may follow.
        // "12.5", "0" and "3." pass; "05" and "1.25" fail.
        val regex = """^(([1-9]{1}\d*)|(0{1}))(\.\d{0,1})?$"""
        return str.matches(regex.toRegex())
    }

    /**车牌*/
    fun isCarNumberNO(str: String): Boolean {
        // Two alternatives are allowed: an 8-character form ending in D, F or a digit, and a
        // 7-character form of five letters or digits. "京A12345" matches the second.
        val regex =
            """^([京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新][ABCDEFGHJKLMNPQRSTUVWXY][0-9DF][0-9ABCDEFGHJKLMNPQRSTUVWXYZ]\d{3}[0-9DF]|[京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新][ABCDEFGHJKLMNPQRSTUVWXY][\dABCDEFGHJKLNMPQRSTUVWXYZ]{5})$"""
        return str.matches(regex.toRegex())
    }
}
