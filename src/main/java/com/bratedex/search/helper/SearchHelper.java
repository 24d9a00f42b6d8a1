/*
 * Requests search suggestions for a keyword by building a GET SearchModel with the keyword as its
 * "search" parameter, attaching the caller's success and failure callbacks, and sending it.
 */
package com.bratedex.search.helper;

import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.search.model.SearchModel;

public class SearchHelper {
    public void getSuggestion(String keyword, ModelSuccessCallBack successCallBack, ModelFailCallBack failCallBack){
        SearchModel searchModel = new SearchModel();
        searchModel.setMethod(Model.Method.GET);
        searchModel.addDataParameter("search", keyword);
        searchModel.setSuccessCallBack(successCallBack);
        searchModel.setFailCallBack(failCallBack);
        searchModel.request();
    }
}
