/*
 * Holds paging parameters for a list request and renders them as a URL query string.
 */
package app.trade;

import app.callback.RequestContext;
import app.account.AccountTypes;

public final class PageQuery
{

    public final int assetId;
    public final String cursor;
    public final int page;
    public final int pageSize;

    public PageQuery(String cursor, int page, int pageSize, int assetId)
    {
        this.assetId = assetId;
        this.cursor = cursor;
        this.page = page;
        // Clamped to 1..100, so 0 becomes 1 and 250 becomes 100.
        this.pageSize = Math.max(1, Math.min(100, pageSize));
    }


    public final String toQueryString()
    {
        StringBuilder stringbuilder = new StringBuilder("?");
        // A non-empty cursor replaces the page number: "?cursor=abc&pageSize=20" versus
        // "?page=2&pageSize=20".
        if(cursor == null || cursor.isEmpty())
        {
            stringbuilder.append("page=").append(page);
        } else
        {
            stringbuilder.append("cursor=").append(RequestContext.urlEncode(cursor));
        }
        stringbuilder.append("&pageSize=").append(pageSize);
        // Asset 0 adds no asset filter.
        if(assetId != 0)
        {
            stringbuilder.append("&asset=").append(AccountTypes.assetCode(assetId));
        }
        return stringbuilder.toString();
    }
}
