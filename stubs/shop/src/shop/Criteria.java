package shop;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * searchCriteria of a request: filter groups (AND between groups, OR inside one), sort orders and
 * paging, applied to a list of items through a field reader.
 */
final class Criteria {
    private static final Pattern FILTER = Pattern.compile(
            "searchCriteria\\[filter_?[gG]roups\\]\\[(\\d+)\\]\\[filters\\]\\[(\\d+)\\]\\[(field|value|condition_type)\\]");
    private static final Pattern SORT = Pattern.compile("searchCriteria\\[sort_?[oO]rders\\]\\[(\\d+)\\]\\[(field|direction)\\]");

    /** Reads the values of one field of an item (several for multi-valued fields). */
    interface Fields {
        List<String> values(JsonObject item, String field);
    }

    final List<List<String[]>> groups = new ArrayList<>();
    final List<String[]> sorts = new ArrayList<>();
    int pageSize;
    int currentPage = 1;

    static Criteria parse(Map<String, String> query) {
        Criteria c = new Criteria();
        TreeMap<Integer, TreeMap<Integer, String[]>> groups = new TreeMap<>();
        TreeMap<Integer, String[]> sorts = new TreeMap<>();
        for (Map.Entry<String, String> e : query.entrySet()) {
            String k = e.getKey();
            Matcher m = FILTER.matcher(k);
            if (m.matches()) {
                String[] f = groups.computeIfAbsent(Integer.valueOf(m.group(1)), x -> new TreeMap<>())
                        .computeIfAbsent(Integer.valueOf(m.group(2)), x -> new String[]{null, "", "eq"});
                f["field".equals(m.group(3)) ? 0 : "value".equals(m.group(3)) ? 1 : 2] = e.getValue();
                continue;
            }
            m = SORT.matcher(k);
            if (m.matches()) {
                sorts.computeIfAbsent(Integer.valueOf(m.group(1)), x -> new String[]{null, "ASC"})
                        ["field".equals(m.group(2)) ? 0 : 1] = e.getValue();
            } else if (k.equals("searchCriteria[pageSize]")) {
                c.pageSize = toInt(e.getValue());
            } else if (k.equals("searchCriteria[currentPage]")) {
                c.currentPage = Math.max(1, toInt(e.getValue()));
            }
        }
        for (TreeMap<Integer, String[]> g : groups.values()) {
            List<String[]> list = new ArrayList<>();
            for (String[] f : g.values()) {
                if (f[0] != null) list.add(f);
            }
            if (!list.isEmpty()) c.groups.add(list);
        }
        for (String[] s : sorts.values()) {
            if (s[0] != null) c.sorts.add(s);
        }
        return c;
    }

    /** Items passing every group; groups made only of filters on skipField are left out. */
    List<JsonObject> filter(List<JsonObject> items, Fields fields, String skipField) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            boolean ok = true;
            for (List<String[]> g : groups) {
                if (skipField != null && g.stream().allMatch(f -> f[0].equals(skipField))) continue;
                boolean any = false;
                for (String[] f : g) {
                    if (test(fields.values(item, f[0]), f[1], f[2])) {
                        any = true;
                        break;
                    }
                }
                if (!any) {
                    ok = false;
                    break;
                }
            }
            if (ok) out.add(item);
        }
        return out;
    }

    void sort(List<JsonObject> items, Fields fields) {
        Comparator<JsonObject> cmp = (a, b) -> 0;
        for (String[] s : sorts) {
            Comparator<JsonObject> one = (a, b) -> compare(first(fields.values(a, s[0])), first(fields.values(b, s[0])));
            cmp = cmp.thenComparing("DESC".equalsIgnoreCase(s[1]) ? one.reversed() : one);
        }
        items.sort(cmp);
    }

    /** {"items": [...], "search_criteria": {...}, "total_count": n} after filter, sort and page. */
    JsonObject list(List<JsonObject> all, Fields fields, Function<JsonObject, Object> render) {
        List<JsonObject> found = filter(all, fields, null);
        sort(found, fields);
        List<Object> items = new ArrayList<>();
        int from = pageSize > 0 ? (currentPage - 1) * pageSize : 0;
        int to = pageSize > 0 ? Math.min(found.size(), from + pageSize) : found.size();
        for (int i = from; i < to; i++) {
            items.add(render.apply(found.get(i)));
        }
        JsonObject sc = Json.obj("page_size", pageSize > 0 ? pageSize : null, "current_page", currentPage);
        return Json.obj("items", items, "search_criteria", sc, "total_count", found.size());
    }

    static boolean test(List<String> values, String v, String cond) {
        switch (cond == null ? "eq" : cond.toLowerCase()) {
            case "neq":
                return values.stream().noneMatch(x -> same(x, v));
            case "like":
                return values.stream().anyMatch(x -> like(x, v));
            case "nlike":
                return values.stream().noneMatch(x -> like(x, v));
            case "in":
                return values.stream().anyMatch(x -> Arrays.stream(v.split(",")).anyMatch(y -> same(x, y.trim())));
            case "nin":
                return values.stream().noneMatch(x -> Arrays.stream(v.split(",")).anyMatch(y -> same(x, y.trim())));
            case "gt":
                return !values.isEmpty() && compare(values.get(0), v) > 0;
            case "gteq":
            case "from":
                return !values.isEmpty() && compare(values.get(0), v) >= 0;
            case "lt":
                return !values.isEmpty() && compare(values.get(0), v) < 0;
            case "lteq":
            case "to":
                return !values.isEmpty() && compare(values.get(0), v) <= 0;
            case "null":
                return values.isEmpty();
            case "notnull":
                return !values.isEmpty();
            case "finset":
                return values.stream().anyMatch(x -> Arrays.asList(x.split(",")).contains(v));
            default:
                return values.stream().anyMatch(x -> same(x, v));
        }
    }

    private static boolean same(String a, String b) {
        return compare(a, b) == 0;
    }

    private static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Numbers compare as numbers, the rest as text without case; a missing value comes first. */
    static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
