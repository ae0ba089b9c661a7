/*
 * Builds the follow-up and template requests. Each method fills a string parameter map and passes
 * it, with an operation name, to Request.getParams. The result is posted through the followup or
 * template endpoint, and MapParseResult parses the Response into the TypeToken's type. Every
 * returned Observable subscribes on the io scheduler and delivers on the Android main thread, so
 * callers can update views directly in onNext.
 */
package com.peldenia.dt.api;

import com.google.gson.reflect.TypeToken;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.peldenia.dt.entities.TemplateListEntity;
import com.peldenia.dt.entities.visit.FollowUpAgeBracket;
import com.peldenia.dt.entities.visit.FollowUpFilterEntity;
import com.peldenia.dt.entities.visit.FollowUpListEntities;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowUpDao {
	/**
	 * Lists follow-ups of the given type. The page is sent as its decimal string with the page
	 * size fixed at 15; for example, page 2 goes out as "2" with pagesize "15".
	 */
	public static Observable<FollowUpListEntities> dfollowuplist(String type, int page) {
		Type resType = new TypeToken<FollowUpListEntities>() {
		}.getType();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page", String.valueOf(page));
		params.put("pagesize", "15");
		return ApiProvides.getNorriviaApi().followup(Request.getParams("dfollowuplist", params)).map(new MapParseResult<FollowUpListEntities>(resType))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Fetches the user's template list from the template endpoint, sending no parameters beyond
	 * the operation name.
	 */
	public static Observable<List<TemplateListEntity>> mytemplatelist() {
		Type resType = new TypeToken<List<TemplateListEntity>>() {
		}.getType();
		return ApiProvides.getNorriviaApi().template(Request.getParams("mytemplatelist")).map(new MapParseResult<List<TemplateListEntity>>(resType))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Age brackets come from the followup endpoint with no extra parameters, presumably to offer
	 * as values for the filter below.
	 */
	public static Observable<List<FollowUpAgeBracket>> dfollowupagebracket() {
		Type resType = new TypeToken<List<FollowUpAgeBracket>>() {
		}.getType();
		return ApiProvides.getNorriviaApi().followup(Request.getParams("dfollowupagebracket")).map(new MapParseResult<List<FollowUpAgeBracket>>(resType))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Copies the six filter fields from the entity unchanged, null values included, then adds the
	 * page and the fixed size of 15.
	 */
	public static Observable<FollowUpListEntities> dfollowuplistfilter(FollowUpFilterEntity entity, int page) {
		Type resType = new TypeToken<FollowUpListEntities>() {
		}.getType();
		Map<String, String> params = new HashMap<>();
		params.put("startmonth", entity.getStartmonth());
		params.put("age", entity.getAge());
		params.put("sex", entity.getSex());
		params.put("templateid", entity.getTemplateid());
		params.put("isexception", entity.getIsexception());
		params.put("isoverdue", entity.getIsoverdue());
		params.put("page", String.valueOf(page));
		params.put("pagesize", "15");
		return ApiProvides.getNorriviaApi().followup(Request.getParams("dfollowuplistfilter", params)).map(new MapParseResult<FollowUpListEntities>(resType))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * The search text is sent as patientname and paged like the other lists, with 15 per page.
	 */
	public static Observable<FollowUpListEntities> dsearchfollowuplist(String fuzzy,int page) {
		Type resType = new TypeToken<FollowUpListEntities>() {
		}.getType();
		Map<String, String> params = new HashMap<>();
		params.put("patientname", fuzzy);
		params.put("page", String.valueOf(page));
		params.put("pagesize", "15");
		return ApiProvides.getNorriviaApi().followup(Request.getParams("dsearchfollowuplist", params)).map(new MapParseResult<FollowUpListEntities>(resType))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}
}
