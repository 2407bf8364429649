<%@ include file="/init.jsp" %>

<liferay-ui:error key="failed-save-survey" message="failed-save-survey" />

<c:choose>
	<c:when test="${fillSurvey and not empty step1 and not empty step2 and not empty step3 and not empty step4a and not empty step4b and not empty step5}">
		<c:set var="en" value="${locale.language == 'en'}" />
		<form action="<portlet:actionURL name="surveyAction" />" class="survey" method="post">
			<input name="${ns}authToken" type="hidden" value="${authToken}" />
			<p>${step1.getQuestion(locale)}</p>
			<c:forEach begin="1" end="5" var="rating"><label><input name="${ns}step1Answer" required type="radio" value="${rating}" /> ${rating}</label></c:forEach>
			<p>${step2.getQuestion(locale)}</p>
			<c:forEach items="${SurveyChoiceLocalServiceUtil.getBySurveyId(step2.surveyId)}" var="choice"><label><input name="${ns}step2Check" type="checkbox" value="${choice.choiceEn}" /> ${en ? choice.choiceEn : choice.choice}</label></c:forEach>
			<p>${step3.getQuestion(locale)}</p>
			<input max="10" min="0" name="${ns}step3Answer" onchange="document.getElementById('${ns}step4a').hidden = this.value <= 7; document.getElementById('${ns}step4b').hidden = this.value > 7;" required type="number" />
			<div hidden id="${ns}step4a">
				<p>${step4a.getQuestion(locale)}</p>
				<c:forEach items="${SurveyChoiceLocalServiceUtil.getBySurveyId(step4a.surveyId)}" var="choice"><label><input name="${ns}step4aCheck" type="checkbox" value="${choice.choiceEn}" /> ${en ? choice.choiceEn : choice.choice}</label></c:forEach>
			</div>
			<div hidden id="${ns}step4b">
				<p>${step4b.getQuestion(locale)}</p>
				<c:forEach items="${SurveyChoiceLocalServiceUtil.getBySurveyId(step4b.surveyId)}" var="choice"><label><input name="${ns}step4bCheck" type="checkbox" value="${choice.choiceEn}" /> ${en ? choice.choiceEn : choice.choice}</label></c:forEach>
			</div>
			<c:if test="${not empty step5sub}">
				<p>${step5sub.getQuestion(locale)}</p>
				<c:forEach items="${SurveyChoiceLocalServiceUtil.getBySurveyId(step5sub.surveyId)}" var="choice"><label><input name="${ns}step5Radio" type="radio" value="${choice.choiceEn}" /> ${en ? choice.choiceEn : choice.choice}</label></c:forEach>
			</c:if>
			<p>${step5.getQuestion(locale)}</p>
			<textarea name="${ns}step5Answer"></textarea>
			<button type="submit"><liferay-ui:message key="submit" /></button>
		</form>
	</c:when>
	<c:otherwise>
		<p><liferay-ui:message key="survey-not-available" /></p>
		<a href="${logoutUrl}"><liferay-ui:message key="sign-out" /></a>
	</c:otherwise>
</c:choose>
