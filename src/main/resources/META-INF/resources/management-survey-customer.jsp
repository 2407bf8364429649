<%@ include file="/init.jsp" %>

<dl class="survey">
	<dt><liferay-ui:message key="email-address" /></dt><dd>${email}</dd>
	<dt><liferay-ui:message key="create-date" /></dt><dd>${createdDate}</dd>
	<dt><liferay-ui:message key="modified-date" /></dt><dd>${modifiedDate}</dd>
	<dt>1</dt><dd>${stepOne}</dd>
	<dt>2</dt><dd><c:forEach items="${stepTwo}" var="answer">${answer}<br /></c:forEach></dd>
	<dt>3</dt><dd>${stepThree}</dd>
	<dt>4</dt><dd><c:forEach items="${stepFour}" var="answer">${answer}<br /></c:forEach></dd>
	<dt>5</dt><dd>${stepFive}</dd>
	<dd>${stepSix}</dd>
</dl>
<a href="<portlet:renderURL><portlet:param name="tabSurvey" value="false" /><portlet:param name="tabSurveyCustomer" value="true" /></portlet:renderURL>"><liferay-ui:message key="back" /></a>
