<%@ include file="/init.jsp" %>

<p class="alert alert-danger"><liferay-ui:message key="you-do-not-have-the-required-permissions" /></p>
