/*
 * Turns stored monitoring results for one check into Jakarta JSON arrays that are shaped as chart
 * rows. Each report method follows the same path. It looks up the check by the request's "id" and
 * rejects an unknown id with InputValidationException. It then parses "periodStart" and
 * "periodEnd" with the shared timestamp format, asks ReportingDAO for the data in that window, and
 * flattens that data into rows. Three reports append a final row of [type, label] column-header
 * pairs after the data rows, so callers of those reports must read the last element as headers.
 * The JSON builder factory is the only state the methods share.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckStepResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.WebPageNetworkRequestDTO;
import com.renmerix.EndPointMonitor.DomainTier.ReportingDAO;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class ReportingService
{
	/**
	 * Created with a null configuration map, so its builders use the provider defaults; every
	 * report method and buildEmptyRowOfIntegers use it.
	 */
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

	@Autowired
	CheckDAO checkDao;

	@Autowired
	ReportingDAO reportingDao;

	/**
	 * Returns one row per timestamp in the form [epoch millis, response time, warning threshold,
	 * upper threshold], with the thresholds taken from the check's attributes.
	 */
	public JsonArray getCheckResponseTimes(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		// Every row below reads two thresholds from these attributes, so they must be attached
		// before the loop starts.
		check.setCheckAttributes(this.checkDao.getCheckAttributes(check.getId()));

		// Both bounds are parsed before any reporting query runs, so if parsing throws, the
		// exception leaves the method and no data is read.
		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		Map<Date, Integer> responseTimes = this.reportingDao.getCheckResponseTimes(check, periodStart, periodEnd);

		JsonArrayBuilder jsonResponseTimes = this.jsonFactory.createArrayBuilder();

		// Rows come out in the iteration order of the map that the DAO returns.
		for(Entry<Date, Integer> responseTime : responseTimes.entrySet())
		{
			JsonArrayBuilder jsonResponseTimeEntry = this.jsonFactory.createArrayBuilder()
				.add(responseTime.getKey().getTime())
				.add(responseTime.getValue());

			// The check type picks the threshold pair. Web journeys use page-load thresholds, URL
			// checks use response-time thresholds, and every other type pairs the warning response
			// time with the timeout. For example, a URL row could be [60000, 250, 500, 1000].
			if (check.getCheckType().equals(CheckType.WEB_JOURNEY))
			{
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("warningPageLoadTime").getIntegerValue());
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("alertPageLoadTime").getIntegerValue());
			}
			else if (check.getCheckType().equals(CheckType.URL))
			{
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("warningResponseTime").getIntegerValue());
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("alertResponseTime").getIntegerValue());
			}
			else
			{
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("warningResponseTime").getIntegerValue());
				jsonResponseTimeEntry.add(check.getCheckAttributeByName("timeout").getIntegerValue());
			}

			jsonResponseTimes.add(jsonResponseTimeEntry);
		}

		return jsonResponseTimes.build();
	}

	/**
	 * Returns [epoch millis, request count] pairs, one for each timestamp the DAO reports, with no
	 * header row and no check attributes.
	 */
	public JsonArray getWebCheckNetworkRequestCounts(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		Map<Date, Integer> requestCounts = this.reportingDao.getWebPageCheckNetworkRequestsCount(check, periodStart, periodEnd);

		JsonArrayBuilder jsonRequestCounts = this.jsonFactory.createArrayBuilder();

		for(Entry<Date, Integer> requestCount : requestCounts.entrySet())
		{
			JsonArrayBuilder jsonRequestCount = this.jsonFactory.createArrayBuilder()
				.add(requestCount.getKey().getTime())
				.add(requestCount.getValue());

			jsonRequestCounts.add(jsonRequestCount);
		}

		return jsonRequestCounts.build();
	}

	/**
	 * Pivots individual network requests into a table with one row per timestamp and one column
	 * per distinct URL, in the order each URL is first seen. Each row is [epoch millis, load time
	 * for URL 0, URL 1, ...], with 0 where a URL had no request at that timestamp. A final header
	 * row follows the data rows.
	 */
	public JsonArray getWebCheckNetworkResponseTimes(JsonObject jsonRequest) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequest.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequest.getString("periodEnd"));

		List<WebPageNetworkRequestDTO> networkRequests = this.reportingDao.getWebJourneyNetworkRequestsByTimeRange(check, periodStart, periodEnd);

		// A URL's column index is its position in this list, so entries are only ever appended,
		// never removed or reordered.
		ArrayList<String> urlPositions = new ArrayList<>();
		JsonArrayBuilder jsonResponseTimes = this.jsonFactory.createArrayBuilder();

		// The LinkedHashMap keeps rows in the order in which their timestamps are first met in the
		// DAO list.
		HashMap<Date, ArrayList<Long>> requestResponseTimes = new LinkedHashMap<>();

		for(WebPageNetworkRequestDTO networkRequest : networkRequests)
		{
			// A newly seen URL adds a column, so every existing row is padded with a 0 to keep
			// each row as wide as urlPositions.
			if (!urlPositions.contains(networkRequest.getUrl()))
			{
				urlPositions.add(networkRequest.getUrl());

				// Add a new zero value placeholder for any previous timestamps
				requestResponseTimes.forEach((timestamp, times)->
				{
					times.add(0l);
				});
			}

			// A new timestamp gets a row that is already sized to the current URL count, and that
			// count includes a URL added just above.
			if (!requestResponseTimes.containsKey(networkRequest.getTimestamp()))
			{
				ArrayList<Long> times = new ArrayList<>(urlPositions.size());

				// Setup empty placeholders for each network request URL
				for(int i = 0; i < urlPositions.size(); i++)
				{
					times.add(i, 0l);
				}

				requestResponseTimes.put(networkRequest.getTimestamp(), times);
			}

			// Example: requests (t1, a, 10), (t1, b, 20) and (t2, a, 30) put a in column 0 and b
			// in column 1. The first gives t1=[10], the second pads t1 to [10,0] and then sets
			// [10,20], and the third creates t2=[0,0] and sets [30,0]. A repeated URL at the same
			// timestamp overwrites the earlier load time.
			requestResponseTimes.get(networkRequest.getTimestamp()).set(urlPositions.indexOf(networkRequest.getUrl()), networkRequest.getLoadTime());
		}

		// The padding keeps all rows the same width, so each JSON row holds 1 +
		// urlPositions.size() cells.
		for(Entry<Date, ArrayList<Long>> responseTimeEntry : requestResponseTimes.entrySet())
		{
			JsonArrayBuilder jsonResponseTimeRow = this.jsonFactory.createArrayBuilder()
				.add(responseTimeEntry.getKey().getTime());

			for(Long responseTime : responseTimeEntry.getValue())
			{
				jsonResponseTimeRow.add(responseTime);
			}

			jsonResponseTimes.add(jsonResponseTimeRow);
		}

		// The first header pair describes the timestamp column, followed by one ["number", url]
		// pair per URL in column order.
		JsonArrayBuilder jsonRowHeaders = this.jsonFactory.createArrayBuilder()
			.add(this.jsonFactory.createArrayBuilder()
				.add("datetime")
				.add("Response Time (ms)"));

		for(String url : urlPositions)
		{
			jsonRowHeaders.add(this.jsonFactory.createArrayBuilder()
				.add("number")
				.add(url));
		}

		// Headers are added last, after all data rows.
		jsonResponseTimes.add(jsonRowHeaders);

		return jsonResponseTimes.build();
	}

	/**
	 * Writes one JSON object per step result, holding the timestamp, duration, status, failure
	 * reasons and a nested webJourneyStep object. The outer map keys are not written; only the
	 * lists they hold are emitted, in iteration order.
	 */
	public JsonArray getWebJourneyStepResults(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		Map<Integer, List<CheckStepResultDTO>> checkResults = this.reportingDao.getWebJourneyStepResultsByCheck(check, periodStart, periodEnd);

		JsonArrayBuilder jsonStepResults = this.jsonFactory.createArrayBuilder();

		for(Entry<Integer, List<CheckStepResultDTO>> checkResult : checkResults.entrySet())
		{
			for(CheckStepResultDTO stepResult : checkResult.getValue())
			{
				JsonArrayBuilder jsonFailureReasons = this.jsonFactory.createArrayBuilder();

				// A status can carry several messages, and each message becomes its own {status,
				// statusName, failureReason} object, so one status with three messages yields
				// three entries.
				stepResult.getFailureReasons().forEach((status, messages) ->
				{
					messages.forEach((message) ->
					{
						jsonFailureReasons.add(jsonFactory.createObjectBuilder().add("status", status.getIntegerValue()).add("statusName", status.getNoun()).add("failureReason", message));
					});
				});

				JsonObjectBuilder jsonStepResult = this.jsonFactory.createObjectBuilder()
					.add("timestamp", stepResult.getTimestamp().getTime())
					.add("duration", stepResult.getWebJourneyStep().getWaitTime())
					.add("statusName", stepResult.getStatus().name())
					.add("status", stepResult.getStatus().getIntegerValue())
					.add("failureReasons", jsonFailureReasons);

				// Common steps take their name from the shared common step, while other steps use
				// their own name; the id and step number always come from the journey step itself.
				if (stepResult.getWebJourneyStep().isCommonStep())
				{
					 jsonStepResult.add("webJourneyStep", this.jsonFactory.createObjectBuilder()
						.add("id",stepResult.getWebJourneyStep().getId())
						.add("name",stepResult.getWebJourneyStep().getCommonStep().getName())
						.add("step", stepResult.getWebJourneyStep().getStep())
					);
				}
				else
				{
					jsonStepResult.add("webJourneyStep", this.jsonFactory.createObjectBuilder()
						.add("id", stepResult.getWebJourneyStep().getId())
						.add("name", stepResult.getWebJourneyStep().getName())
						.add("step", stepResult.getWebJourneyStep().getStep())
					);
				}

				jsonStepResults.add(jsonStepResult);
			}
		}

		return jsonStepResults.build();
	}

	/**
	 * Builds a table of status counts per timestamp, with one column per distinct status code seen
	 * anywhere in the period. Each row is [epoch millis, count per status], and a header row goes
	 * last.
	 */
	public JsonArray getWebJourneyNetworkStatusCounts(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		Map<Date, Map<Integer, Integer>> statusCounts = this.reportingDao.getWebJourneyNetworkStatusCounts(check, periodStart, periodEnd);

		List<Integer> statusPositions = new ArrayList<>();

		JsonArrayBuilder jsonStatusCounts = this.jsonFactory.createArrayBuilder();
		JsonArrayBuilder jsonColumnHeaders = this.jsonFactory.createArrayBuilder();

		JsonArrayBuilder jsonColumnHeader = this.jsonFactory.createArrayBuilder()
			.add("datetime")
			.add("Check Time");
		jsonColumnHeaders.add(jsonColumnHeader);

		// This first pass collects every status code across all timestamps, so that a row can hold
		// columns for statuses that first appear at later timestamps.
		for(Entry<Date, Map<Integer, Integer>> statusCountGroup : statusCounts.entrySet())
		{
			for(Entry<Integer, Integer> statusCount : statusCountGroup.getValue().entrySet())
			{
				if (!statusPositions.contains(statusCount.getKey()))
				{
					statusPositions.add(statusCount.getKey());
				}
			}
		}

		for(Entry<Date, Map<Integer, Integer>> statusCountGroup : statusCounts.entrySet())
		{
			// Rows start as zeros sized 1 + the number of statuses, so a status absent at a
			// timestamp reports 0. Index 0 holds the time and each status sits at its list
			// position + 1. For example, statuses [200, 404] and a group {404: 3} give [t, 0, 3].
			JsonArrayBuilder jsonDataRow = this.buildEmptyRowOfIntegers(statusPositions.size() + 1);
			jsonDataRow.set(0, statusCountGroup.getKey().getTime());

			for(Entry<Integer, Integer> statusCount : statusCountGroup.getValue().entrySet())
			{
				jsonDataRow.set(statusPositions.indexOf(statusCount.getKey()) + 1, statusCount.getValue());
			}

			jsonStatusCounts.add(jsonDataRow);
		}

		// The header pairs are ["number", statusCode], in the same order as the data columns.
		for(Integer statusPosition : statusPositions)
		{
			jsonColumnHeaders.add(this.jsonFactory.createArrayBuilder()
				.add("number")
				.add(statusPosition)
			);
		}

		jsonStatusCounts.add(jsonColumnHeaders);

		return jsonStatusCounts.build();
	}

	/**
	 * Lists failed requests as [count, url, status] rows, followed by one header row that
	 * describes those three columns. Each map from the DAO may hold several count-to-request
	 * entries, and each entry becomes one row.
	 */
	public JsonArray getWebJourneyCommonFailedNetworkRequests(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		ArrayList<Map<Integer, WebPageNetworkRequestDTO>> requestCounts = this.reportingDao.getWebJourneyCommonFailedNetworkRequests(check, periodStart, periodEnd);

		JsonArrayBuilder jsonRequestCounts = this.jsonFactory.createArrayBuilder();
		// Organise JSON in count/URL/Status order
		JsonArrayBuilder jsonColumnHeaders = this.jsonFactory.createArrayBuilder()
			.add(this.jsonFactory.createArrayBuilder()
				.add("number")
				.add("Request Count")
			)
			.add(this.jsonFactory.createArrayBuilder()
				.add("string")
				.add("URL")
			)
			.add(this.jsonFactory.createArrayBuilder()
				.add("number")
				.add("Status")
			);
		for(Map<Integer, WebPageNetworkRequestDTO> requestCount : requestCounts)
		{
			for(Entry<Integer, WebPageNetworkRequestDTO> request : requestCount.entrySet())
			{
				JsonArrayBuilder jsonRequestCount = this.jsonFactory.createArrayBuilder()
					.add(request.getKey())
					.add(request.getValue().getUrl())
					.add(request.getValue().getStatus());

				jsonRequestCounts.add(jsonRequestCount);
			}
		}
		jsonRequestCounts.add(jsonColumnHeaders);

		return jsonRequestCounts.build();
	}

	/**
	 * Returns [status name, value] pairs, using the enum constant name, one for each status the
	 * DAO reports.
	 */
	public JsonArray getCheckStatusPercentages(JsonObject jsonRequestParams) throws Exception
	{
		CheckDTO check = this.checkDao.getBasicCheckDetailsById(jsonRequestParams.getInt("id"));

		if (check == null)
		{
			throw new InputValidationException("Check id given is not valid.");
		}

		Date periodStart = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodStart"));
		Date periodEnd = ApplicationConfiguration.jsonTimestampArgumentFormat.parse(jsonRequestParams.getString("periodEnd"));

		Map<CheckStatus, Integer> checkStatusPercentages = this.reportingDao.getCheckStatusPercentages(check, periodStart, periodEnd);

		JsonArrayBuilder jsonResults = this.jsonFactory.createArrayBuilder();

		for(Entry<CheckStatus, Integer> checkStatusPercentage : checkStatusPercentages.entrySet())
		{
			JsonArrayBuilder jsonResult = this.jsonFactory.createArrayBuilder()
				.add(checkStatusPercentage.getKey().name())
				.add(checkStatusPercentage.getValue());

			jsonResults.add(jsonResult);
		}

		return jsonResults.build();
	}

	/**
	 * Sets value at position, first growing the list with zeros until position is a valid index;
	 * for example, an empty list with position 2 and value 7 becomes [0, 0, 7]. The list passed in
	 * is changed and returned. A negative position skips the padding and makes set throw
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<Long> addListValueByPosition(ArrayList<Long> list, int position, long value) throws Exception
	{
		while(list.size() <= position)
		{
			list.add(0l);
		}

		list.set(position, value);

		return list;
	}

	/**
	 * Fills the row with zeros because JsonArrayBuilder.set only replaces an index that already
	 * exists; callers then overwrite chosen cells.
	 */
	private JsonArrayBuilder buildEmptyRowOfIntegers(Integer size)
	{
		JsonArrayBuilder jsonRow = this.jsonFactory.createArrayBuilder();

		for(int i = 0; i < size; i++)
		{
			jsonRow.add(0);
		}

		return jsonRow;
	}
}
