/*
 * Expands a set of dotted field paths so that every parent prefix is present, then orders them
 * from shallow to deep. For example, {"x.y.z", "a"} becomes a, x, x.y, x.y.z: "x" and "x.y" are
 * added, then the entries are sorted by dot count and alphabetically within the same count.
 */
package kd.bos.nocode.restapi.common.util;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class ComparatorUtil {
    
    private ComparatorUtil() {
        
    }

    public static Set<String> getSelect(Set<String> set) {
        // The TreeSet drops duplicates and keeps the order; the comparator returns 0 only for
        // equal strings, so distinct paths are never merged.
        Set<String> newSelectSet = new TreeSet<>(getStringComparator());
        newSelectSet.addAll(set);

        for (String s : set) {
            lastPointSub(newSelectSet, s);
        }

        return new LinkedHashSet<>(newSelectSet);
    }
    private static void lastPointSub(Set<String> newSelectSet, String s){
        if(s.contains(".")) {
            String sub = s.substring(0, s.lastIndexOf('.'));
            lastPointSub(newSelectSet, sub);
            newSelectSet.add(sub);
        }
    }

    public static Comparator<String> getStringComparator() {
        return (a,b) ->{
            Integer pointA = 0;
            Integer pointB = 0;
            for (char c : a.toCharArray()) {
               if(c=='.') {
                   pointA+=1;
               }
            }
            for (char c : b.toCharArray()) {
                if(c=='.') {
                    pointB+=1;
                }
            }
            int point = pointA.compareTo(pointB);
            if(point!=0) {
                return point;
            }
            return a.compareTo(b);
        };
    }
}
