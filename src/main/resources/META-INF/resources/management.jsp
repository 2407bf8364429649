<%@ include file="/init.jsp" %>

<liferay-ui:success key="success-create-survey" message="success-create-survey" />
<liferay-ui:success key="success-update-survey" message="success-update-survey" />
<liferay-ui:success key="success-active-survey" message="success-active-survey" />
<liferay-ui:success key="success-delete-survey-customer" message="success-delete-survey-customer" />
<liferay-ui:error key="failed-save-survey" message="failed-save-survey" />
<liferay-ui:error key="failed-active-survey" message="failed-active-survey" />
<liferay-ui:error key="failed-delete-survey-customer" message="failed-delete-survey-customer" />

<portlet:renderURL var="surveyUrl"><portlet:param name="mvcRenderCommandName" value="surveyManagementRender" /><portlet:param name="authToken" value="${authToken}" /></portlet:renderURL>
<portlet:actionURL name="surveyManagementActiveAction" var="activeUrl"><portlet:param name="authToken" value="${authToken}" /></portlet:actionURL>
<portlet:renderURL var="surveyCustomerUrl"><portlet:param name="mvcRenderCommandName" value="surveyCustomerRender" /><portlet:param name="authToken" value="${authToken}" /></portlet:renderURL>
<portlet:actionURL name="surveyCustomerDeleteAction" var="deleteUrl"><portlet:param name="authToken" value="${authToken}" /></portlet:actionURL>

<nav>
	<a href="<portlet:renderURL />"><liferay-ui:message key="surveys" /></a>
	<a href="<portlet:renderURL><portlet:param name="tabSurvey" value="false" /><portlet:param name="tabSurveyCustomer" value="true" /></portlet:renderURL>"><liferay-ui:message key="customer-surveys" /></a>
</nav>

<c:if test="${tabSurvey}">
	<a href="${surveyUrl}"><liferay-ui:message key="new-survey" /></a>
	<table class="table">
		<c:forEach items="${surveys}" var="survey">
			<tr>
				<td>${survey.step}</td>
				<td>${survey.type}</td>
				<td>${survey.getQuestion(renderRequest.locale)}</td>
				<td>${survey.active ? '&#10003;' : ''}</td>
				<td>
					<a href="${surveyUrl}&${ns}surveyId=${survey.surveyId}&${ns}isView=true"><liferay-ui:message key="view" /></a>
					<a href="${surveyUrl}&${ns}surveyId=${survey.surveyId}"><liferay-ui:message key="edit" /></a>
					<c:if test="${isAdmin and not survey.active}"><a href="${activeUrl}&${ns}surveyId=${survey.surveyId}"><liferay-ui:message key="activate" /></a></c:if>
				</td>
			</tr>
		</c:forEach>
	</table>
</c:if>

<c:if test="${tabSurveyCustomer}">
	<table class="table" id="${ns}surveyCustomers"></table>
	<script>
		fetch('${resourceUrl}').then(response => response.json()).then(surveyCustomers => surveyCustomers.forEach(surveyCustomer => {
			var row = document.getElementById('${ns}surveyCustomers').insertRow();
			row.insertCell().textContent = surveyCustomer.userName;
			row.insertCell().textContent = surveyCustomer.createdDate;
			row.insertCell().innerHTML = '<a href="${surveyCustomerUrl}&${ns}surveyCustomerId=' + surveyCustomer.surveyCustomerId + '"><liferay-ui:message key="view" /></a> '
				+ '<a href="${deleteUrl}&${ns}surveyCustomerId=' + surveyCustomer.surveyCustomerId + '"><liferay-ui:message key="delete" /></a>';
		}));
	</script>
</c:if>
