/*
 * Turns a workflow trigger time and its loop type into six-field cron strings: seconds, minutes,
 * hours, day of month, month and day of week, with '?' in the unused day field. Daily, weekly and
 * monthly loops give one expression each. Yearly loops give one expression per month that appears
 * in the dates. Any other loop type gives an empty list.
 */
package kd.bos.nocode.utils;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.nocode.entity.WfTriggerTime;

public class CronUtils {

    public static List<String> buildCronExpression(WfTriggerTime wfTriggerTime) {
        List<String> cronExList = new ArrayList<>(16);

        // Splits the time on ':' and reverses it, so "08:30:00" becomes [00, 30, 08]. These are
        // the seconds, minutes and hours fields in cron order.
        List<String> items = new ArrayList<>(Splitter.on(":").splitToList(wfTriggerTime.getTime()));
        // 颠倒顺序
        Collections.reverse(items);

        switch (wfTriggerTime.getLoopTypeEnum()) {
            case DAY:
                // 每天
                items.add("*");
                items.add("*");
                items.add("?");
                cronExList.add(String.join(" ", items));
                break;
            case WEEK:
                // 每周
                items.add("?");
                items.add("*");
                String weeks = String.join(",", wfTriggerTime.getDate());
                items.add(weeks);
                cronExList.add(String.join(" ", items));
                break;
            case MONTH:
                // 每月
                String dates = String.join(",", wfTriggerTime.getDate());
                items.add(dates);
                items.add("*");
                items.add("?");
                cronExList.add(String.join(" ", items));
                break;
            case YEAR:
                // 每年
                List<String> monthDay = wfTriggerTime.getDate();
                // Each date is "month-day", and both parts pass through parseInt, which drops
                // leading zeros. So ["03-05", "03-20", "12-01"] groups to {3=[5, 20], 12=[1]}. An
                // entry without '-', or with a non-numeric part, throws.
                Map<String, List<String>> month2Days =
                        monthDay.stream().collect(Collectors.groupingBy(e -> String.valueOf(Integer.parseInt(e.split("-")[0])), Collectors.mapping(e -> String.valueOf(Integer.parseInt(e.split("-")[1])), Collectors.toList())));

                month2Days.forEach((m, ds) -> {
                    // Builds a separate field list per month so months share no fields. The
                    // example above yields "00 30 08 5,20 3 ?" and "00 30 08 1 12 ?", in the map's
                    // iteration order.
                    List<String> innerItems = new ArrayList<>(Splitter.on(":").splitToList(wfTriggerTime.getTime()));
                    // 颠倒顺序
                    Collections.reverse(innerItems);
                    innerItems.add(String.join(",", ds));
                    innerItems.add(m);
                    innerItems.add("?");
                    cronExList.add(String.join(" ", innerItems));
                });
                break;
            default:
                break;
        }

        return cronExList;
    }
}
