/*
 * Builds a SQL IN clause with one ? placeholder per array element, so "id" and three values give
 * "id IN (?, ?, ?)".
 */
package app.util.db;

public class SqlInClause {

    public static String buildInClause(String field, String[] member) {
        StringBuilder sb = new StringBuilder(field + " IN (?");
        for (int i = 1; i < member.length; i++) {
            sb.append(", ?");
        }
        sb.append(")");
        return sb.toString();
    }
}
