<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<%@ page import="com.liferay.portal.kernel.language.LanguageUtil" %>
<%@ page import="svc.amfscp.survey.service.SurveyChoiceLocalServiceUtil" %>

<portlet:defineObjects />

<c:set var="ns"><portlet:namespace /></c:set>
