/*
 * Orders SortLetter items by their sort letter. Equal letters tie, "@" goes before and "#" after
 * every other letter, and the rest use String.compareTo. Example: comparing "#" with "A" fails the
 * first two checks and returns 1 at the third.
 */
package com.elbelix.smartbra.activity.register;

import com.elbelix.smartbra.activity.register.model.SortLetter;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortLetter> {

    @Override public int compare(SortLetter entity1, SortLetter entity2) {
        // 根据拼音首字母排序，且#在@后面
        if (entity1.getSortLetters().equals(entity2.getSortLetters())) {
            return 0;
        } else if (entity1.getSortLetters().equals("@") || entity2.getSortLetters().equals("#")) {
            return -1;
        } else if (entity1.getSortLetters().equals("#") || entity2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return entity1.getSortLetters().compareTo(entity2.getSortLetters());

        }
    }
}
